/*
 * Copies the ROM bundled as the asset named "game" into the app's files directory, then hands off
 * to the game activity. On a first run it shows a loading screen, copies on a background executor
 * in 8192-byte chunks and posts each progress step back through mHandler; a saved preference flag
 * marks a finished copy so later runs go straight to a splash and launch 3000 ms later. It reuses
 * RequestPermissionActivity's prepareGame flow but swaps in an intent pointing at the copy target
 * and shows no permission screen. mHandler carries every UI update and delayed launch, and its
 * callbacks are removed on destroy.
 */
package com.valranex.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.emu.res.R;

import com.valranex.app.core.callback.ResultCallback;
import com.valranex.app.k.BackgroundExecutor;
import com.valranex.app.k.Logger;
import com.valranex.app.k.ThreadUtil;
import com.valranex.app.k.ToastUtil;
import com.valranex.app.widget.loading.LoadingFailNoticeLayout;
import com.valranex.app.widget.loading.LoadingProgressLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 转场Activity，负责从资源到真实rom的拷贝工作
 */
public class GameResourceActivity extends RequestPermissionActivity {

    private ProgressBar progressBar;
    private LoadingProgressLayout progressLayout;
    private LoadingFailNoticeLayout failNoticeLayout;
    private TextView qqGroupView;
    /**
     * Asset name and also the base of the target file name, e.g. "game" + ".gba" gives game.gba in
     * the files directory.
     */
    private static final String GAME_ASSET_NAME = "game";
    /**
     * Preference key that is set true only after the whole asset has been written.
     */
    private static final String COPY_SUCCESS_KEY = "copy_rom_success";
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs has to exist before super.onCreate, because the parent's onCreate calls the
        // overridden prepareGame, which reads it at once.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void prepareGame() {
        // A finished copy skips the loading screen: the init layout shows and launchGame is
        // scheduled 3000 ms later.
        if (prefs.getBoolean(COPY_SUCCESS_KEY, false)) {
            // 延迟三秒跳转
            ThreadUtil.post(mHandler, new Runnable() {
                        @Override
                        public void run() {
                            launchGame();
                        }
                    }, 3000L);
            setContentView(R.layout.activity_init);
            qqGroupView = findViewById(R.id.activity_init_qq_group);
            bindQqGroup(qqGroupView, EmuApplication.instance.config.qqGroup);
        } else {
            // Retry restarts the copy from the first byte; exit only finishes.
            setContentView(R.layout.activity_loading);
            findViewById(R.id.activity_loading_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.activity_loading_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCopy();
                }
            });
            // These three views exist only on the loading path, so they stay null on the splash
            // path; the result callback in prepareIntent relies on that to pick a view.
            progressBar = findViewById(R.id.activity_loading_progress);
            progressLayout = findViewById(R.id.activity_loading_point_layout);
            failNoticeLayout = findViewById(R.id.activity_loading_fail_notice_layout);
        }

        // prepareIntent has to come before the parent's prepareGame so the parent loads the intent
        // pointing at the copy target; the copy starts only while the success flag is still unset.
        ThreadUtil.post(mHandler, new Runnable() {
                    @Override
                    public void run() {
                        prepareIntent();
                        GameResourceActivity.super.prepareGame();
                        if (prefs.getBoolean(COPY_SUCCESS_KEY, false)) {
                            return;
                        }
                        startCopy();
                    }
                });
    }

    protected void prepareIntent() {
        // 拼接完整路径
        EmuApplication.instance.config.gameUri = Uri.fromFile(new File(getFilesDir(), GAME_ASSET_NAME + getRomExtension()));
        Intent intent = new Intent();
        intent.setData(EmuApplication.instance.config.gameUri);
        intent.putExtra("default_path", EmuApplication.instance.config.gameUri.getPath());
        intent.putExtra("title", "测试标题");

        setIntent(intent);
        // When the application delivers a result, qqGroup goes to whichever layout is showing: the
        // fail notice on the loading path, the init text view otherwise.
        EmuApplication.instance.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                if (failNoticeLayout != null) {
                    failNoticeLayout.setQQGroup(EmuApplication.instance.config.qqGroup);
                } else if (qqGroupView != null) {
                    bindQqGroup(qqGroupView, EmuApplication.instance.config.qqGroup);
                }
            }
        });
    }

    protected void startCopy() {
        // The UI is reset to the progress state before work starts, which also hides a fail notice
        // left by an earlier attempt.
        showCopyState(false);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                copyRomAsset();
            }
        });
    }

    protected void copyRomAsset() {

        // Both streams are closed on every exit, the early return included.
        try (FileOutputStream outputStream = new FileOutputStream(EmuApplication.instance.config.gameUri.getPath());
             InputStream zipStream = getAssets().open(GAME_ASSET_NAME)) {
            // available() gives the total used for the percentage and for the completion check in
            // updateCopyProgress.
            int totalSize = zipStream.available();
            int progress = 0;
            int readLength = 0;
            byte[] buffer = new byte[8192];
            while ((readLength = zipStream.read(buffer)) != -1) {
                // 用户已经退出，不再拷贝
                if (isFinishing()) {
                    // Leaving here skips the success flag, so the next start copies again.
                    return;
                }
                outputStream.write(buffer, 0, readLength);
                progress += readLength;
                // e.g. a 20000-byte asset reports 8192, 16384, then 20000; only the last call
                // equals the total and triggers the launch.
                updateCopyProgress(progress, totalSize);
            }
            // Reached only after the loop ends, so only a complete copy marks success; apply
            // writes in the background.
            prefs.edit().putBoolean(COPY_SUCCESS_KEY, true).apply();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while opening, reading or writing switches to the fail notice, where retry
            // calls startCopy again.
            showCopyState(true);
        }
    }

    protected void updateCopyProgress(final int progress, final int total) {
        Logger.log(progress, total);

        ThreadUtil.post(mHandler, new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                progressBar.setMax(total);
                // e.g. 4096 of 16384 bytes formats as "25.00%".
                progressLayout.setPoint(String.format("%.02f%%", progress * 100f / total));

                // On completion the launch is scheduled 2000 ms out and the init layout shows in
                // the meantime.
                if (progress == total) {
                    ThreadUtil.post(mHandler, new Runnable() {
                                @Override
                                public void run() {
                                    launchGame();
                                }
                            }, 2000L);
                    setContentView(R.layout.activity_init);
                    qqGroupView = findViewById(R.id.activity_init_qq_group);
                    bindQqGroup(qqGroupView, EmuApplication.instance.config.qqGroup);
                }
            }
        });
    }

    /**
     * 重置loading界面值
     */
    protected void showCopyState(final boolean fail) {
        ThreadUtil.post(mHandler, new Runnable() {
            @Override
            public void run() {
                // Failure hides the progress view and zeroes bar and percent text, so a retry
                // starts at 0%.
                if (fail) {
                    progressLayout.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    progressLayout.setPoint("0%");
                    failNoticeLayout.setVisibility(View.VISIBLE);
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    failNoticeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void launchGame() {
        // getGameActivity supplies the activity class; the copied file's URI is its data.
        Intent intent = new Intent(this, EmuApplication.instance.getGameActivity());
        intent.setData(EmuApplication.instance.config.gameUri);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending delayed launch or progress update, so leaving during the splash or
        // the copy does not start the game later.
        mHandler.removeCallbacksAndMessages(null);
        EmuApplication.instance.setEmuListener(null);
    }

    public static void copyToClipboard(CharSequence text) {
        // The content ClipboardManager exists from API 11; older devices use the text one. The
        // toast shows in either case, even when no clipboard service comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cm = (ClipboardManager) EmuApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("", text));
            }
        } else {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) EmuApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setText(text);
            }
        }
        ToastUtil.instance.show(R.string.toast_copy_qq_group_success);
    }

    public static void bindQqGroup(TextView qqGroupView, String qqGroup) {
    }

    @Override
    protected void initRequestView() {
        // 不显示权限申请界面
    }

    /**
     * Joined to GAME_ASSET_NAME in prepareIntent to form the copy target's file name.
     */
    protected String getRomExtension() {
        // todo 这里写你自己的rom后缀名
        return ".gba";
    }
}
