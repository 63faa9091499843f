package com.lanraren.emu;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.valranex.app.EmuApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper while the app's background threads work, until a condition holds. */
public class Waits {

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        // One 15-second limit for the whole wait.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Sleeping lets background threads work; idling the main looper then runs whatever
            // they posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void closeDialogs() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /** The packaged game handed to the game screen as the launcher hands it, with a config. */
    public static Intent gameIntent(String json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File rom = new File(app.getFilesDir(), "game.gba");
        try (InputStream in = app.getAssets().open("game")) {
            // REPLACE_EXISTING restores game.gba after a test changed or deleted it.
            Files.copy(in, rom.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent().setData(Uri.fromFile(rom)).putExtra("name", json);
        // Loaded directly, so the config is in place before any activity starts.
        EmuApplication.instance.loadIntent(intent);
        return intent;
    }

    /** Opens the game screen and waits until the game runs on the core. */
    public static ActivityController<MAMEGameActivity> runGame(String json) throws Exception {
        // Reset first so the wait below sees this game start, not a flag left by an earlier one.
        Emulator.running = false;
        ActivityController<MAMEGameActivity> game = Robolectric.buildActivity(MAMEGameActivity.class, gameIntent(json)).setup();
        until("the game", () -> Emulator.running);
        return game;
    }
}
