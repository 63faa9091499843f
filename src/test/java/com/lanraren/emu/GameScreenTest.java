/*
 * Drives MAMEGameActivity end to end under Robolectric, using Waits to launch a game from the
 * packaged asset and to poll while background threads work. The tests cover unpacking into
 * ROM_ENV, frames and sound reaching their listeners, pause and suspend following the activity
 * lifecycle, frame delivery stopping on destroy, and listener removal waiting for a frame in
 * progress. They also cover a launch with no game data, and how GameSettings installs, keeps or
 * replaces the game zip. Many tests share singletons such as EmuApplication.instance, Emulator's
 * static flags and the AudioHelper and VideoHelper instances. For that reason, runGame clears
 * Emulator.running before each launch, so the wait sees a fresh start.
 */
package com.lanraren.emu;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.lanraren.emu.helpers.AudioHelper;
import com.lanraren.emu.helpers.VideoHelper;
import com.lanraren.emu.helpers.settings.GameSettings;
import com.lanraren.emu.listener.AudioSink;
import com.lanraren.emu.listener.VideoListener;
import com.lanraren.emu.video.SurfaceVideoView;
import com.valranex.app.EmuApplication;
import com.valranex.app.config.MenuItem;
import com.valranex.app.control2.ControlLocation;
import com.valranex.app.listener.LoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import host.AndroidRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AndroidRunner.class)
public class GameScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gameLoadsAndRunsOnTheCore() throws Exception {
        // Counts bytes both at the platform audio track and at the app's own AudioSink, so sound
        // is proven to pass through both.
        final AtomicInteger trackBytes = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> trackBytes.addAndGet(data.length));
        final AtomicInteger sinkBytes = new AtomicInteger();
        AudioHelper.INSTANCE.addListener((AudioSink) (samples, size) -> sinkBytes.addAndGet(size));

        // runGame returns only after Emulator.running becomes true, so the files and settings
        // checked next already exist.
        ActivityController<MAMEGameActivity> game = Waits.runGame("{\"romName\":\"game\",\"showTime\":1}");
        File romEnv = new File(app.getFilesDir(), "ROM_ENV");
        assertTrue(new File(romEnv, "mame.ini").isFile());
        assertTrue(new File(romEnv, "roms/game.zip").isFile());
        assertEquals("1.9.3.0001", Emulator.getStringSetting(8));

        ViewGroup layout = game.get().findViewById(cc.emu.res.R.id.activity_game_layout);
        final SurfaceVideoView video = (SurfaceVideoView) layout.getChildAt(0);
        // The layout's last child must be hidden once the game runs.
        assertEquals(View.GONE, layout.getChildAt(layout.getChildCount() - 1).getVisibility());
        Waits.until("a frame", () -> video.frameBuffer != null);
        // The buffer holds two bytes per pixel, read below as shorts, for a 320 × 224 frame: 320 ×
        // 224 × 2 = 143360 bytes.
        assertEquals(320 * 224 * 2, video.frameBuffer.capacity());
        // Waiting for the first pixel to differ from its first value proves that frames keep
        // arriving, not just one.
        final short first = video.frameBuffer.getShort(0);
        Waits.until("the picture to change", () -> video.frameBuffer.getShort(0) != first);
        Waits.until("sound", () -> trackBytes.get() > 0 && sinkBytes.get() > 0);
        // the device tells no output rate or buffer size: the defaults stand
        assertEquals(44100, AudioHelper.getOutputSampleRate());
        assertEquals(2048, AudioHelper.getOutputFramesPerBuffer());
    }

    @Test
    public void pauseAndResumeFollowTheActivityAndTheApp() throws Exception {
        ActivityController<MAMEGameActivity> game = Waits.runGame("{\"romName\":\"game\",\"showTime\":1}");
        // Pausing alone flips int setting 11 to 1, and resuming sets it back to 0, without
        // touching Emulator.suspended.
        game.pause();
        assertEquals(1, Emulator.getIntSetting(11));
        game.resume();
        assertEquals(0, Emulator.getIntSetting(11));

        // Stopping after pause also sets Emulator.suspended, and start clears both it and the
        // setting.
        game.pause().stop();
        assertTrue(Emulator.suspended);
        assertEquals(1, Emulator.getIntSetting(11));
        game.start();
        assertFalse(Emulator.suspended);
        assertEquals(0, Emulator.getIntSetting(11));
    }

    @Test
    public void menuBeforeTheGameLoadsToasts() throws Exception {
        // Cleared so the game counts as not yet loaded; the activity is built without waiting for
        // the core to run.
        Emulator.running = false;
        MAMEGameActivity game = Robolectric.buildActivity(MAMEGameActivity.class, Waits.gameIntent("{\"romName\":\"game\",\"showTime\":30}")).setup().get();
        game.findViewById(cc.emu.res.R.id.activity_game_menu).performClick();
        // Idling the main looper runs the posted click handling, so the toast exists before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(cc.emu.res.R.string.toast_load_game), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyStopsTheVideo() throws Exception {
        ActivityController<MAMEGameActivity> game = Waits.runGame("{\"romName\":\"game\",\"showTime\":1}");
        final AtomicInteger frames = new AtomicInteger();
        VideoHelper.INSTANCE.addListener(new VideoListener() {
            @Override
            public void changeVideo(int width, int height, int visibleWidth, int visibleHeight) {
            }

            @Override
            public void dumpVideo(ByteBuffer data) {
                frames.incrementAndGet();
            }
        });
        Waits.until("frames", () -> frames.get() > 0);
        game.pause().stop().destroy();
        // The condition samples the frame count, sleeps 300 ms and passes only if no frame came in
        // that window; Waits.until fails the test after 15 s.
        Waits.until("the video to stop", () -> {
            int stopped = frames.get();
            Thread.sleep(300);
            return stopped == frames.get();
        });
    }

    @Test
    public void aListenerLeavesBetweenFramesNotDuringOne() throws Exception {
        Waits.runGame("{\"romName\":\"game\",\"showTime\":1}");
        // inFrame signals that the listener is inside dumpVideo; release lets it return, so the
        // test controls exactly when that frame ends.
        final CountDownLatch inFrame = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final VideoListener slow = new VideoListener() {
            @Override
            public void changeVideo(int width, int height, int visibleWidth, int visibleHeight) {
            }

            @Override
            public void dumpVideo(ByteBuffer data) {
                inFrame.countDown();
                try {
                    // The bounded wait keeps the core's frame from blocking for ever if the test
                    // fails before releasing it.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        };
        VideoHelper.INSTANCE.addListener(slow);
        assertTrue(inFrame.await(5, TimeUnit.SECONDS));
        Thread remove = new Thread(() -> VideoHelper.INSTANCE.removeListener(slow));
        remove.start();
        remove.join(300);
        // Still blocked after 300 ms means removeListener waited for the frame that was being
        // handed out.
        assertTrue("removed while the frame was handed out", remove.isAlive());
        release.countDown();
        remove.join(5000);
        // Once the frame is released, the removal must finish within 5 s.
        assertFalse(remove.isAlive());
    }

    @Test
    public void debugStartUsesTheTestConfig() throws Exception {
        File roms = new File(app.getFilesDir(), "ROM_ENV/roms");
        roms.mkdirs();
        // A plain ACTION_MAIN intent carries no game data, so the asset is placed under the name
        // mslugx.zip that the asserted ROM name expects.
        Files.copy(app.getAssets().open("game"), new File(roms, "mslugx.zip").toPath());
        MAMEGameActivity game = Robolectric.buildActivity(MAMEGameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals("mslugx", EmuApplication.instance.getRomName());
        assertTrue(ControlLocation.instance.isEditing());
        // Such a start yields five menu entries, with NET as the second, and puts ControlLocation
        // into editing.
        assertEquals(5, EmuApplication.instance.menuItems.size());
        assertEquals(MenuItem.MenuAction.NET, EmuApplication.instance.menuItems.get(1).action);
        game.findViewById(cc.emu.res.R.id.activity_game_menu).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(EmuApplication.instance.isBusy());
    }

    /** Records what GameSettings reports while it installs the game. */
    private static class Install implements LoadListener {
        /**
         * Volatile so that values written by a callback on another thread are seen by the polling
         * in Waits.until.
         */
        volatile boolean started, complete, failed;

        public void onProgress(int progress, int max) {
        }

        public void onStart() {
            started = true;
        }

        public void onComplete() {
            complete = true;
        }

        public void onError() {
            failed = true;
        }
    }

    /**
     * Writes the given bytes as ROM_ENV/roms/game.zip unless they are null, registers a fresh
     * listener and waits until it reports either completion or failure.
     */
    private Install install(byte[] existingZip) throws Exception {
        File zip = new File(app.getFilesDir(), "ROM_ENV/roms/game.zip");
        zip.getParentFile().mkdirs();
        if (existingZip != null) {
            Files.write(zip.toPath(), existingZip);
        }
        final Install install = new Install();
        GameSettings.INSTANCE.setLoadListener(install);
        Waits.until("the install", () -> install.complete || install.failed);
        return install;
    }

    @Test
    public void installKeepsAReadableZipAndReplacesAnUnreadableOne() throws Exception {
        Waits.gameIntent("{\"romName\":\"game\"}");
        // A copy of the packaged game with its last byte set to zero differs from the asset but,
        // as the assertions show, is still accepted as an existing zip.
        byte[] other = Files.readAllBytes(new File(app.getFilesDir(), "game.gba").toPath());
        other[other.length - 1] = 0;
        assertTrue(install(other).complete);
        File zip = new File(app.getFilesDir(), "ROM_ENV/roms/game.zip");
        // The zip must keep exactly those bytes, so an accepted existing file is not overwritten.
        assertArrayEquals(other, Files.readAllBytes(zip.toPath()));

        // Text that is not a zip must make the install start and finish, with the file replaced by
        // other content.
        Install replaced = install("not a zip".getBytes());
        assertTrue(replaced.started && replaced.complete);
        assertNotEquals("not a zip", new String(Files.readAllBytes(zip.toPath())));
    }

    @Test
    public void missingGameFileFailsAndExits() throws Exception {
        Waits.gameIntent("{\"romName\":\"game\"}");
        // Deleting the copied game file makes the install report an error.
        new File(app.getFilesDir(), "game.gba").delete();
        final Install install = new Install();
        GameSettings.INSTANCE.setLoadListener(install);
        Waits.until("the install", () -> install.complete || install.failed);
        assertTrue(install.failed);

        // The failure alone does not kill the process; the kill is only expected after the game
        // screen opens with the failed game's URI.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        Robolectric.buildActivity(MAMEGameActivity.class, new Intent().setData(EmuApplication.instance.config.gameUri)).setup();
        Waits.until("the exit", () -> {
            // Each check runs the main looper for a second of posted work, so a delayed exit can
            // fire.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return ShadowProcess.wasKilled(Process.myPid());
        });
    }
}
