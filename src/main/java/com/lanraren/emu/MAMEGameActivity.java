/*
 * Game screen that hosts the video output and a loading overlay. onCreate adds a factory-made
 * video sink beneath other views and registers for size and frame callbacks, which are passed on
 * to the sink. When a game URI is configured, a load listener drives the overlay: loader progress
 * fills the first 20 percent, onStart launches the emulator, and onComplete sets the auto-run name
 * and then fills the rest over a timed run on the background executor. At the end of that run
 * Emulator.running is set and the overlay is hidden. Opening the menu builds its items on first
 * use and pauses the core.
 */
package com.lanraren.emu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valranex.app.EmuApplication;
import com.valranex.app.GameActivity;
import com.valranex.app.config.AppConfig;
import com.valranex.app.config.MenuItem;
import com.valranex.app.listener.LoadListener;
import com.valranex.app.k.BackgroundExecutor;
import com.lanraren.emu.output.VideoSink;
import com.lanraren.emu.listener.VideoListener;
import com.lanraren.emu.helpers.ArchiveHelper;
import com.lanraren.emu.helpers.CheatManager;
import com.lanraren.emu.helpers.VideoHelper;
import com.lanraren.emu.helpers.settings.GameSettings;

import java.nio.ByteBuffer;
import java.util.List;

public class MAMEGameActivity extends GameActivity implements VideoListener
{

    /**
     * Written from onProgress and read on the UI thread during the timed fill; stays 100 if
     * onProgress never runs.
     */
    private int maxProgress = 100;
    private static final int defaultSteps = 8;
    /**
     * Replaced by config.showTime; each step is ten 100 ms ticks, so the timed fill lasts about
     * steps seconds.
     */
    private int steps = defaultSteps;
    private VideoSink videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        videoView = GameViewFactory.create(this);

        // Index 0 keeps the video under every child added later, including the loading overlay.
        gameLayout.addView(videoView.getView(), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        VideoHelper.INSTANCE.addListener(this);

        showLoadingNotice();

    }

    private void showLoadingNotice(){
        final View loadingView = LayoutInflater.from(mContext).inflate(cc.emu.common.R.layout.activity_game_notice, null);
        final ProgressBar progressBar = loadingView.findViewById(cc.emu.common.R.id.activity_request_activity_progress);
        final TextView progressText = loadingView.findViewById(cc.emu.common.R.id.activity_request_activity_progress_point);

        final AppConfig config = EmuApplication.instance.config;
        steps = config.showTime;

        // With no game URI, no listener is set, so nothing here starts the game or hides the
        // overlay.
        if (config.gameUri != null){


            EmuApplication.instance.setLoadListener(new LoadListener(){

                @Override
                public void onProgress(final int progress, final int max)
                {

                    maxProgress = max;

                    runOnUiThread(new Runnable(){

                        @Override
                        public void run()
                        {
                            progressBar.setMax(max);
                            // Loader progress covers only the first fifth: progress 50 of max 100
                            // gives p = 10 and the text 10.00%.
                            int p = (int) (progress * 0.2f);
                            progressBar.setProgress(p);
                            progressText.setText(String.format("%.02f%%", p * 100f / max));
                        }
                    });
                }

                @Override
                public void onStart()
                {

                    // Startup is passed the native library directory and the ROM environment path;
                    // the work itself runs on the background executor.
                    Emulator.startGame(getApplicationInfo().nativeLibraryDir, GameSettings.INSTANCE.getRomEnvDir().getAbsolutePath());
                }

                @Override
                public void onComplete()
                {
                    try
                    {
                        // Blocks whichever thread calls onComplete for 500 ms before the auto-run
                        // name is set.
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    String autoRunRom = GameSettings.INSTANCE.getGameName();
                    if(!TextUtils.isEmpty(autoRunRom))
                    {
                        Emulator.setAutoRunRom(autoRunRom);
                    }

                    BackgroundExecutor.getInstance().execute(new Runnable(){

                        @Override
                        public void run()
                        {

                            // With steps = 8 this is 80 ticks, about 8 seconds; with steps 0 or
                            // less the loop is skipped and the overlay is hidden at once.
                            int loadWaitTimes = steps * 10;

                            for (int i = 0; i < loadWaitTimes; ++i)
                            {

                                try
                                {
                                    Thread.sleep(100);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                } 

                                // Runs from 1/80 up to exactly 1 on the last tick in the 80-tick
                                // case, and is copied into a final so the UI runnable can use it.
                                final float fraction = (1f * (i + 1)) / loadWaitTimes;

                                runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Maps the fill onto the last 80 percent: maxProgress
                                            // 100 and fraction 0.5 give 100 × (0.2 + 0.4) = 60.
                                            int p = (int) (maxProgress * (0.2f + fraction * 0.8f));
                                            progressBar.setProgress(p);
                                            progressText.setText(String.format("%.02f%%", p * 100f / progressBar.getMax()));
                                        }
                                    });
                            }
                            runOnUiThread(new Runnable(){

                                @Override
                                public void run()
                                {
                                    // Set on the UI thread only after the fill, so until then
                                    // pause, resume, reset and getBufferSize treat the core as not
                                    // running.
                                    Emulator.running = true;
                                    loadingView.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onError()
                {
                    FBAApp.instance.exit();
                }

            });



        }

        loadingView.setClickable(true); //stops touch event being passed to root layout


        gameLayout.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void openMenu(){

        // The list lives on the application and is filled only when empty, so items are added once
        // and the archive entry reflects isArchiveEnabled at first opening.
        List<MenuItem> menuItems = EmuApplication.instance.menuItems;
        if (menuItems.isEmpty()){
            if (ArchiveHelper.INSTANCE.isArchiveEnabled()){
                menuItems.add(new MenuItem(getString(cc.com.seleuco.mame4droid.app.R.string.dlg_main_archive), MenuItem.MenuAction.ARCHIVE));
            }
            menuItems.add(new MenuItem(getString(cc.com.seleuco.mame4droid.app.R.string.dlg_main_key_set), MenuItem.MenuAction.KEY_SET));
            if(EmuApplication.instance.hasHelp()){
                EmuApplication.instance.menuItems.add(new MenuItem(getString(cc.emu.common.R.string.dlg_main_help), MenuItem.MenuAction.HELP));
            }
            menuItems.add(new MenuItem(getString(cc.com.seleuco.mame4droid.app.R.string.dlg_main_exists), MenuItem.MenuAction.LOGOUT));
        }

        // The core is paused before the base menu is shown.
        Emulator.pause();

        super.openMenu();
    }

    @Override
    protected void openCheat(){
        // Cheat state is reset each time before the cheat screen opens.
        CheatManager.INSTANCE.reset();

        super.openCheat();
    }

    @Override
    public void changeVideo(int videoWidth, int videoHeight, int visibleWidth, int visibleHeight){

        if(videoView != null){
            videoView.setVideoSize(videoWidth, videoHeight);
        }

    }

   

    @Override
    public void dumpVideo(ByteBuffer data){
        if(videoView != null){
            videoView.setDataByteBuffer(data);
        }
    }

    @Override
    protected void onDestroy() {
        // The base teardown runs first, then native video and audio cleanup, the sink, and finally
        // listener removal.
        super.onDestroy();
        Emulator.onDestroy();

        if(videoView != null){
            videoView.onDestroy();
        }

        VideoHelper.INSTANCE.removeListener(this);
    }

}
