/*
 * Tests the save-slot dialog reached from the game menu, with a running game prepared before each
 * test and every dialog closed afterwards. Helpers open a fresh dialog for each action, build row
 * views straight from its adapter, click a row's button and, where asked, answer the
 * ArchiveActionDialog confirmation. The tests then wait for the resulting toast. They follow a
 * slot through create, cancelled and confirmed overwrite, reload from disk, load and delete. They
 * also check the toasts for save and load failures, and the help line that links to the archive
 * page.
 */
package com.lanraren.emu.helpers;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraren.emu.MAMEGameActivity;
import com.lanraren.emu.Waits;
import com.lanraren.emu.helpers.settings.GameSettings;
import com.valranex.app.EmuApplication;
import com.valranex.app.WebViewActivity;
import com.valranex.app.config.ArchiveEntry;
import com.valranex.app.ui.archive.ArchiveActionDialog;
import com.valranex.app.ui.archive.ArchiveDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AndroidRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AndroidRunner.class)
public class ArchiveTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MAMEGameActivity game;

    @Before
    public void runGame() throws Exception {
        game = Waits.runGame("{\"romName\":\"game\",\"showTime\":1}").get();
    }

    @After
    public void closeDialogs() {
        Waits.closeDialogs();
    }

    /**
     * Closing first ensures getLatestDialog returns the dialog opened here; the first entry of the
     * game menu opens the archive dialog.
     */
    private Dialog open() {
        closeDialogs();
        game.findViewById(cc.emu.res.R.id.activity_game_menu).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(cc.emu.res.R.id.dlg_menu_content);
        menu.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Asks the adapter for a new row view, so the row reflects the slot's state at that moment
     * without a layout pass.
     */
    private View row(Dialog dialog, int slot) {
        ListView list = dialog.findViewById(cc.app.res.R.id.dlg_archive_list);
        return list.getAdapter().getView(slot, null, list);
    }

    /**
     * Opens a new dialog for every click, so each action starts from freshly bound rows.
     */
    private void click(int slot, int button) {
        row(open(), slot).findViewById(button).performClick();
    }

    /**
     * Fails unless the newest dialog is the confirmation; sure chooses between its confirm and
     * cancel buttons.
     */
    private void confirm(boolean sure) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ArchiveActionDialog);
        dialog.findViewById(sure ? cc.app.res.R.id.dlg_archive_notice_sure : cc.app.res.R.id.dlg_archive_notice_cancel).performClick();
    }

    /**
     * Resetting after the match keeps a later wait from passing on this old toast when the same
     * text is expected again.
     */
    private void awaitToast(int text) throws Exception {
        final String expected = app.getString(text);
        Waits.until(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private ArchiveEntry slot(int index) {
        return EmuApplication.instance.getArchiveEntries().get(index);
    }

    @Test
    public void createOverwriteReopenLoadAndDeleteASlot() throws Exception {
        Dialog dialog = open();
        assertTrue(dialog instanceof ArchiveDialog);
        // Five slots are listed, and an empty slot hides its load button.
        assertEquals(5, ((ListView) dialog.findViewById(cc.app.res.R.id.dlg_archive_list)).getAdapter().getCount());
        assertEquals(View.GONE, row(dialog, 2).findViewById(cc.app.res.R.id.dlg_archive_item_load).getVisibility());

        click(2, cc.app.res.R.id.dlg_archive_item_create);
        awaitToast(cc.app.res.R.string.toast_archive_save_success);
        ArchiveEntry created = slot(2);
        File image = created.imageFile, state = created.stateFile;
        assertTrue(created.saved && image.length() > 0 && state.length() > 0);
        // The save time is stored in the "game" preferences under the slot index as a string key,
        // here "2".
        assertEquals(created.time, app.getSharedPreferences("game", 0).getLong("2", 0));
        View saved = row(open(), 2);
        assertEquals(View.VISIBLE, saved.findViewById(cc.app.res.R.id.dlg_archive_item_load).getVisibility());
        assertFalse(((TextView) saved.findViewById(cc.app.res.R.id.dlg_archive_item_time)).getText().toString().isEmpty());

        click(2, cc.app.res.R.id.dlg_archive_item_save);
        // Cancelling the overwrite must leave the slot's old files in place.
        confirm(false);
        assertTrue(image.exists());
        click(2, cc.app.res.R.id.dlg_archive_item_save);
        confirm(true);
        awaitToast(cc.app.res.R.string.toast_archive_cover_success);
        // A confirmed overwrite deletes both old files and points the slot at a new state file.
        assertFalse(image.exists() || state.exists());
        assertNotEquals(state, slot(2).stateFile);
        File overwritten = slot(2).stateFile;
        assertTrue(overwritten.exists());
        // Reloading the slots from disk must find that same new file, so the change was persisted,
        // not just held in memory.
        ArchiveHelper.INSTANCE.loadSlots("game");
        assertEquals(overwritten, slot(2).stateFile);

        // After at least 30 more frames, loading the slot must bring the frame counter back below
        // savedFrame + 30, showing the saved state was restored.
        long savedFrame = ShadowEmulator.frame;
        Waits.until("frames", () -> ShadowEmulator.frame > savedFrame + 30);
        click(2, cc.app.res.R.id.dlg_archive_item_load);
        confirm(true);
        awaitToast(cc.app.res.R.string.toast_archive_load_success);
        assertTrue(ShadowEmulator.frame < savedFrame + 30);

        state = slot(2).stateFile;
        click(2, cc.app.res.R.id.dlg_archive_item_del);
        confirm(true);
        awaitToast(cc.app.res.R.string.toast_archive_del_success);
        // Deleting clears the saved flag, removes the state file and drops the preference key.
        assertFalse(slot(2).saved || state.exists());
        assertFalse(app.getSharedPreferences("game", 0).contains("2"));
    }

    @Test
    public void coreFailuresToast() throws Exception {
        // A plain file where the save directory should be makes the save fail; deleting it lets
        // the next save succeed.
        GameSettings.INSTANCE.getSaveDir().getParentFile().mkdirs();
        GameSettings.INSTANCE.getSaveDir().createNewFile();
        click(1, cc.app.res.R.id.dlg_archive_item_create);
        awaitToast(cc.app.res.R.string.toast_archive_save_fail);
        assertFalse(slot(1).saved);

        GameSettings.INSTANCE.getSaveDir().delete();
        click(1, cc.app.res.R.id.dlg_archive_item_create);
        awaitToast(cc.app.res.R.string.toast_archive_save_success);
        // Removing the saved state file makes the following load fail.
        slot(1).stateFile.delete();
        click(1, cc.app.res.R.id.dlg_archive_item_load);
        confirm(true);
        awaitToast(cc.app.res.R.string.toast_archive_load_fail);
    }

    @Test
    public void helpLineOpensTheArchivePageAndCanBeIgnored() {
        Dialog dialog = open();
        TextView helper = dialog.findViewById(cc.app.res.R.id.dlg_archive_helper);
        Spanned text = (Spanned) helper.getText();
        assertEquals("存档有问题？查看存档说明", text.toString());
        // The coloured span starts after the six characters of the question, so it covers the link
        // text.
        assertEquals(6, text.getSpanStart(text.getSpans(0, text.length(), ForegroundColorSpan.class)[0]));
        helper.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // A click opens WebViewActivity with the configured archive URL as its "url" extra.
        assertEquals(EmuApplication.instance.config.archiveUrl, page.getStringExtra("url"));

        dialog.findViewById(cc.app.res.R.id.dlg_archive_helper_ignore).performClick();
        // After "ignore", the help line stays hidden in later dialogs.
        assertEquals(View.GONE, open().findViewById(cc.app.res.R.id.dlg_archive_helper_layout).getVisibility());
    }

    @Test
    public void helpLineHiddenWithoutAPage() {
        // Without a URL, the help line is hidden from the start.
        EmuApplication.instance.config.archiveUrl = null;
        assertEquals(View.GONE, open().findViewById(cc.app.res.R.id.dlg_archive_helper_layout).getVisibility());
    }
}
