/*
 * Drives the app's launch screens under Robolectric and checks what they leave behind: the bundled
 * "game" asset copied to files/game.gba, the "copy_rom_success" preference, toasts, the clipboard,
 * and the intent for MAMEGameActivity carrying the ROM's file URI. GameResourceActivity is run
 * through a first launch, a later launch, a failed copy and an early exit.
 * RequestPermissionActivity is run with a granted permission, a refused one and intents it
 * rejects. EmuApplication is checked for the config it builds from intent extras. Started
 * activities are read from the app's shadow queue, and each read takes one intent off it.
 */
package com.valranex.app;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanraren.emu.MAMEGameActivity;
import com.lanraren.emu.Waits;
import com.valranex.app.config.KeyBinding;
import com.valranex.app.k.InputDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import host.AndroidRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AndroidRunner.class)
public class LaunchTest {

    /**
     * rom is where the launch screen is expected to copy the asset, and every game intent must
     * carry this file's URI.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File rom = new File(app.getFilesDir(), "game.gba");

    /**
     * setup() runs create, start and resume, so the screen's onCreate work has begun when this
     * returns.
     */
    private ActivityController<GameResourceActivity> launch() {
        return Robolectric.buildActivity(GameResourceActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    /**
     * Reads the whole bundled asset on each call. Tests use it both as the expected file content
     * and, through its length, as the sign that the copy has finished.
     */
    private byte[] asset() throws Exception {
        try (InputStream in = app.getAssets().open("game")) {
            return in.readAllBytes();
        }
    }

    private void assertGameOpened(GameResourceActivity activity) {
        // getNextStartedActivity removes the intent it returns, so a later check sees only later
        // starts.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MAMEGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.fromFile(rom), next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchCopiesTheGameThenOpensTheGameScreen() throws Exception {
        GameResourceActivity activity = launch().get();
        Waits.until("the copy", () -> rom.length() == asset().length && activity.findViewById(cc.emu.res.R.id.activity_init_qq_group) != null);
        // Equal length alone could hide wrong bytes, so the content is compared too.
        assertArrayEquals(asset(), Files.readAllBytes(rom.toPath()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("copy_rom_success", false));
        assertEquals("game", EmuApplication.instance.getRomName());

        // Two seconds after the copy are enough on a first launch, while a later launch needs
        // three.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertGameOpened(activity);
    }

    @Test
    public void laterLaunchSkipsTheCopyAndWaitsThreeSeconds() {
        // commit() writes synchronously, so the flag is set before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("copy_rom_success", true).commit();
        GameResourceActivity activity = launch().get();
        assertNotNull(activity.findViewById(cc.emu.res.R.id.activity_init_qq_group));
        // 2900 ms falls just short of the wait, so nothing has started yet. The next 100 ms bring
        // the total to 3000 ms, when the game intent appears.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertGameOpened(activity);
        // With the copy skipped no file is written, yet the game intent still points at the rom
        // path.
        assertFalse(rom.exists());
    }

    @Test
    public void failedCopyOffersRetryAndExit() throws Exception {
        // A directory at the ROM path makes writing the file fail, which forces the failure
        // notice.
        assertTrue(rom.mkdirs());
        GameResourceActivity first = launch().get();
        Waits.until("the fail notice", () -> first.findViewById(cc.emu.res.R.id.activity_loading_fail_notice_layout).isShown());
        first.findViewById(cc.emu.res.R.id.activity_loading_exit).performClick();
        assertTrue(first.isFinishing());

        // A second launch finds the directory still there and fails again. Its progress bar is
        // expected to stay at 0.
        GameResourceActivity activity = launch().get();
        Waits.until("the fail notice", () -> activity.findViewById(cc.emu.res.R.id.activity_loading_fail_notice_layout).isShown());
        assertEquals(0, ((ProgressBar) activity.findViewById(cc.emu.res.R.id.activity_loading_progress)).getProgress());
        // Deleting the empty directory lets Retry copy the asset within the same activity.
        assertTrue(rom.delete());
        activity.findViewById(cc.emu.res.R.id.activity_loading_retry).performClick();
        Waits.until("the copy", () -> rom.length() == asset().length && activity.findViewById(cc.emu.res.R.id.activity_init_qq_group) != null);
    }

    @Test
    public void leavingBeforeTheGameOpensOpensNoGame() throws Exception {
        ActivityController<GameResourceActivity> launch = launch();
        Waits.until("the copy", () -> rom.length() == asset().length && launch.get().findViewById(cc.emu.res.R.id.activity_init_qq_group) != null);
        // Back is pressed after the copy but before the delayed start. Idling three seconds after
        // destroy then shows that no game is started.
        launch.get().onBackPressed();
        assertTrue(launch.get().isFinishing());
        launch.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Intent permissionIntent() {
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(rom));
        intent.putExtra("title", "合金弹头");
        intent.putExtra("bitmap", new byte[]{1, 2, 3});
        return intent;
    }

    @Test
    public void permissionGrantedOpensTheGameOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class, permissionIntent()).setup().get();
        assertEquals("合金弹头", ((TextView) activity.findViewById(cc.emu.res.R.id.activity_request_activity_title)).getText().toString());
        assertFalse(activity.isFinishing());
        // Sure is tapped twice, yet only one start may follow: once that intent is read, the queue
        // must be empty.
        activity.findViewById(cc.emu.res.R.id.activity_request_activity_sure).performClick();
        activity.findViewById(cc.emu.res.R.id.activity_request_activity_sure).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MAMEGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.fromFile(rom), next.getData());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionRefusedToastsAndCancelFinishes() {
        Intent intent = permissionIntent();
        intent.removeExtra("title");
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
        assertEquals("这是游戏标题", ((TextView) activity.findViewById(cc.emu.res.R.id.activity_request_activity_title)).getText().toString());
        // -1 is PackageManager.PERMISSION_DENIED. The result is delivered directly, as a refused
        // system dialog would deliver it.
        activity.onRequestPermissionsResult(1023, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(app.getString(cc.emu.res.R.string.toast_must_grant_permission), ShadowToast.getTextOfLatestToast());
        // Drains every intent started after the refusal. None may name a component, so no explicit
        // screen was opened.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
        assertFalse(activity.isFinishing());
        activity.findViewById(cc.emu.res.R.id.activity_request_activity_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void intentWithoutDataFinishesAtOnce() {
        // create() alone is enough, since the activity is expected to finish in onCreate when the
        // intent has no data or, as the content URI below shows, no path.
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class, new Intent()).create().get();
        assertTrue(activity.isFinishing());
        Intent noPath = new Intent().setData(Uri.parse("content://com.other.app"));
        assertTrue(Robolectric.buildActivity(RequestPermissionActivity.class, noPath).create().get().isFinishing());
    }

    @Test
    public void intentExtrasBecomeTheGameConfig() {
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(rom));
        intent.putExtra("default_path", rom.getPath());
        intent.putExtra("title", "合金弹头X");
        // A combo value of 48 has bits 4 and 5 set. The test expects it as mask 0x6000 (bits 13
        // and 14), and expects the one-entry cheat list to turn cheats on with its index 2 kept.
        intent.putExtra("name", "{\"romName\":\"mslugx\",\"showTime\":3,\"combo\":[{\"key\":\"X\",\"value\":48}],\"intro\":\"X为AB组合键\","
                + "\"cheat\":[{\"name\":\"无敌\",\"index\":2,\"value\":1}]}");
        EmuApplication.instance.loadIntent(intent);

        assertEquals("mslugx", EmuApplication.instance.getRomName());
        assertEquals(rom.getPath(), EmuApplication.instance.config.path);
        assertEquals("合金弹头X", EmuApplication.instance.config.title);
        assertEquals(3, EmuApplication.instance.config.showTime);
        assertEquals("X为AB组合键", EmuApplication.instance.getComboNotice());
        KeyBinding binding = EmuApplication.instance.config.keyBindings.get(0);
        assertEquals(InputDirection.INPUT_X, binding.input);
        assertEquals(0x2000 | 0x4000, binding.mask);
        assertEquals(0x6000, EmuApplication.instance.getKeyCode("INPUT_X"));
        assertTrue(EmuApplication.instance.isCheatEnabled());
        assertEquals(2, EmuApplication.instance.config.cheats.get(0).index);
        assertEquals(5, EmuApplication.instance.getArchiveEntries().size());
    }

    @Test
    public void copyToClipboardCopiesAndToasts() {
        // copyToClipboard is static and needs no activity. Idling the main looper runs any posted
        // work before the clip and the toast are read.
        GameResourceActivity.copyToClipboard("123456789");
        shadowOf(app.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(cc.emu.res.R.string.toast_copy_qq_group_success), ShadowToast.getTextOfLatestToast());
    }
}
