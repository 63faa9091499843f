/*
 * Drives the in-game menus of a running game activity under Robolectric and checks which dialog
 * each item opens and what it does to the emulator settings, the control layout and the process.
 * Each test clicks a view, idles the main looper so posted work runs, then reads the newest
 * dialog, toast or started activity. The helpers shown, items, title and choose wrap that step for
 * menu dialogs whose items sit in one content view group, indexed from 0, so a test can walk from
 * one menu into the next by item index.
 */
package com.lanraren.emu.helpers;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanraren.emu.Emulator;
import com.lanraren.emu.MAMEGameActivity;
import com.lanraren.emu.Waits;
import com.valranex.app.WebViewActivity;
import com.valranex.app.control2.ControlLocation;
import com.valranex.app.dialog.net.DisconnectNetDialog;
import com.valranex.app.ui.BackAction;
import com.valranex.app.ui.keycombo.KeyComboDialog;
import com.valranex.app.ui.keycombo.KeyMulHintDialog;
import com.valranex.app.ui.keycombo.KeySetMenu;
import com.valranex.app.ui.keycombo.KeySetResetAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AndroidRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AndroidRunner.class)
public class MenuTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDialogs() {
        Waits.closeDialogs();
    }

    private static Dialog shown() {
        // Idling first lets a dialog show that was posted to the main thread actually run; without
        // it the latest dialog could still be the previous one.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static ViewGroup items(Dialog dialog) {
        return dialog.findViewById(cc.emu.res.R.id.dlg_menu_content);
    }

    private static String title(Dialog dialog, int index) {
        // Assumes the item at that index is a TextView; any other child type makes the cast throw.
        return ((TextView) items(dialog).getChildAt(index)).getText().toString();
    }

    private static Dialog choose(Dialog dialog, int index) {
        // Returns whatever dialog is newest after the click, which is still the old dialog when
        // the item opens none.
        items(dialog).getChildAt(index).performClick();
        return shown();
    }

    @Test
    public void menuListsTheGameItemsPausesAndOpensTheKeySetMenu() throws Exception {
        MAMEGameActivity game = Waits.runGame("{\"romName\":\"game\",\"showTime\":1}").get();
        game.findViewById(cc.emu.res.R.id.activity_game_menu).performClick();
        Dialog menu = shown();
        // In a running game the menu has four items: 0 and 3 are checked by text here, 1 opens the
        // key set menu and 2 the help page.
        assertEquals(4, items(menu).getChildCount());
        assertEquals("存档", title(menu, 0));
        assertEquals("退出游戏", title(menu, 3));
        // Setting 11 reads 1 while the menu is up; the last assertion shows it back at 0 once the
        // dialogs are gone.
        assertEquals(1, Emulator.getIntSetting(11));

        Dialog keySet = choose(menu, 1);
        // Choosing an item closes the menu before the key set menu is shown.
        assertFalse(menu.isShowing());
        assertTrue(keySet instanceof KeySetMenu);
        assertEquals("重置按键", title(keySet, 3));
        assertTrue(choose(keySet, 1) instanceof KeyComboDialog);
        // Dismissing the key combo dialog is the step that brings setting 11 back to 0.
        shown().dismiss();
        assertEquals(0, Emulator.getIntSetting(11));
    }

    @Test
    public void keySetItemsRunTheirActions() throws Exception {
        MAMEGameActivity game = Waits.runGame("{\"romName\":\"game\",\"showTime\":1}").get();
        // openKeySet is called again before each item because choosing an item closes the key set
        // menu.
        game.openKeySet();
        assertTrue(choose(shown(), 2) instanceof KeyMulHintDialog);
        shown().dismiss();
        game.openKeySet();
        // Item 0 opens no dialog; it switches the control layout into editing mode instead.
        choose(shown(), 0);
        assertTrue(ControlLocation.instance.isEditing());
        game.openKeySet();
        Dialog reset = choose(shown(), 3);
        assertTrue(reset instanceof KeySetResetAction);
        // Confirming the reset also leaves the editing mode turned on two steps earlier.
        reset.findViewById(cc.emu.res.R.id.dlg_archive_notice_sure).performClick();
        assertFalse(ControlLocation.instance.isEditing());
    }

    @Test
    public void exitAsksFirst() throws Exception {
        MAMEGameActivity game = Waits.runGame("{\"romName\":\"game\",\"showTime\":1}").get();
        // The back key goes through a confirm dialog, just like the menu's exit item below.
        game.onBackPressed();
        Dialog back = shown();
        assertTrue(back instanceof BackAction);
        back.findViewById(cc.emu.res.R.id.dlg_archive_notice_cancel).performClick();
        // Idling a full second lets any delayed work queued by the cancel click run before the
        // process is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(back.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        game.findViewById(cc.emu.res.R.id.activity_game_menu).performClick();
        // Menu item 3 is the exit entry; only confirming its dialog ends the process.
        Dialog confirm = choose(shown(), 3);
        confirm.findViewById(cc.emu.res.R.id.dlg_archive_notice_sure).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void helpOpensTheHelpPage() throws Exception {
        MAMEGameActivity game = Waits.runGame("{\"romName\":\"game\",\"showTime\":1}").get();
        game.findViewById(cc.emu.res.R.id.activity_game_menu).performClick();
        choose(shown(), 2);
        // The help item starts an activity rather than a dialog, so the intent is read from the
        // application's shadow.
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // Building the page from that intent runs its setup, which puts a WebView as the first
        // child of the content view and loads the help address.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://api.forum.example/api/v3/forum/subjectDetail/233696", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void debugMenuReachesTheNetMenu() {
        // Started with a bare ACTION_MAIN intent and no game JSON, the activity shows a different
        // menu whose item 1 leads to the net menu.
        MAMEGameActivity game = Robolectric.buildActivity(MAMEGameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        game.findViewById(cc.emu.res.R.id.activity_game_menu).performClick();
        Dialog net = choose(shown(), 1);
        assertEquals("创建房间", title(net, 0));
        assertEquals("加入房间", title(net, 1));
        assertTrue(choose(net, 2) instanceof DisconnectNetDialog);
    }

    @Test
    public void cheatsApplyOnTheCoreButNotWhileNetPlaying() throws Exception {
        // With the emulator marked as not running, the cheat button only answers with the
        // load-game toast.
        Emulator.running = false;
        String json = "{\"romName\":\"game\",\"showTime\":1,\"cheat\":[{\"name\":\"无敌\",\"index\":3,\"value\":1},{\"name\":\"无限子弹\",\"index\":4,\"value\":9}]}";
        MAMEGameActivity loading = Robolectric.buildActivity(MAMEGameActivity.class, Waits.gameIntent(json)).setup().get();
        loading.findViewById(cc.emu.res.R.id.activity_game_cheat).performClick();
        assertEquals(app.getString(cc.emu.res.R.string.toast_load_game), toast());

        MAMEGameActivity game = Waits.runGame(json).get();
        game.findViewById(cc.emu.res.R.id.activity_game_cheat).performClick();
        Dialog cheats = shown();
        // Index 1 is the second cheat in the JSON, so choosing it should send its index 4 and
        // value 9 to the core.
        assertEquals("无限子弹", title(cheats, 1));
        choose(cheats, 1);
        // The emulator shadow keeps cheats in a map by index, so the choice shows up as 9 stored
        // under key 4.
        assertEquals(Integer.valueOf(9), ShadowEmulator.cheats.get(4));

        // With setting 53 at 1 the cheat button answers with the net-play toast instead of listing
        // cheats.
        Emulator.setIntSetting(53, 1);
        game.findViewById(cc.emu.res.R.id.activity_game_cheat).performClick();
        assertEquals(app.getString(cc.emu.res.R.string.toast_net_play_not_use_cheat), toast());
    }

    private static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }
}
