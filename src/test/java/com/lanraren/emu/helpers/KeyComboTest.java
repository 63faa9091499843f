/*
 * Tests the key settings reached through openKeySet: the combo dialog, the turbo list and the
 * reset confirmation. They also check how ControlKeyStore and ControlCountStore persist per game
 * through the control content provider. The game screen is set up without waiting for the core,
 * and a helper opens a settings entry by its menu position. Other helpers count provider rows and
 * read the pad value that ShadowEmulator holds while a touch is down on the controls. Stores and
 * provider tables carry over between calls within a test, so each test sets the values it checks.
 */
package com.lanraren.emu.helpers;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanraren.emu.MAMEGameActivity;
import com.lanraren.emu.Waits;
import com.valranex.app.control2.ControlCountStore;
import com.valranex.app.control2.ControlKeyStore;
import com.valranex.app.providers.control.LongHintTable;
import com.valranex.app.ui.keycombo.KeyComboDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AndroidRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(AndroidRunner.class)
public class KeyComboTest {

    /**
     * The config adds a combo entry for Y, so one custom button exists before any test adds its
     * own.
     */
    private static final String GAME = "{\"romName\":\"game\",\"combo\":[{\"key\":\"Y\",\"value\":24}]}";
    private static final Uri COMBO = Uri.parse("content://com.lanraren.emu.control.provider/combo");
    private static final Uri LONG_HINT = Uri.parse("content://com.lanraren.emu.control.provider/long_hint");

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private MAMEGameActivity game;

    @Before
    public void openGameScreen() throws Exception {
        // Unlike runGame, this does not wait for Emulator.running.
        game = Robolectric.buildActivity(MAMEGameActivity.class, Waits.gameIntent(GAME)).setup().get();
    }

    @After
    public void closeDialogs() {
        Waits.closeDialogs();
    }

    /**
     * Item 1 opens the combo dialog, 2 the turbo list and 3 the reset confirmation, following the
     * key set menu order.
     */
    private Dialog keySet(int item) {
        game.openKeySet();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(cc.emu.res.R.id.dlg_menu_content)).getChildAt(item).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Comparing with == picks the key column by Uri identity, so callers must pass the COMBO or
     * LONG_HINT constant itself.
     */
    private int rows(Uri table, String key) {
        try (Cursor c = resolver.query(table, null, "rom_name = ? AND " + (table == COMBO ? "combo_key" : "long_hint_key") + " = ?",
                new String[]{"game", key}, null)) {
            return c.getCount();
        }
    }

    /**
     * The pad is read between down and up, the moment the pressed control's input is applied.
     */
    private long press(float x, float y) {
        View controls = game.findViewById(cc.emu.res.R.id.activity_game_control);
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        long pad = ShadowEmulator.pad;
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        return pad;
    }

    @Test
    public void comboKeyBecomesACustomButtonAndClearingRemovesIt() {
        Dialog combo = keySet(1);
        assertTrue(combo instanceof KeyComboDialog);
        ViewGroup keys = combo.findViewById(cc.app.res.R.id.dlg_key_combo_key_content);
        ViewGroup buttons = combo.findViewById(cc.app.res.R.id.dlg_key_combo_value_content);
        // The key list starts with F1 and holds X at index 35.
        assertEquals("F1", ((TextView) keys.getChildAt(0)).getText().toString());
        assertEquals("X", ((TextView) keys.getChildAt(35)).getText().toString());
        assertTrue(((TextView) combo.findViewById(cc.app.res.R.id.dlg_key_combo_notice)).getText().length() > 0);

        // Choosing X and then two value buttons stores 0x6000 for INPUT_X and writes one combo row
        // to the provider.
        keys.getChildAt(35).performClick();
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        assertEquals(0x6000, ControlKeyStore.instance.getCount("INPUT_X"));
        assertEquals(1, rows(COMBO, "INPUT_X"));
        // the config's Y binding takes slot 6, the new X key slot 7 (left column, middle row)
        assertEquals(0x6000, press(561, 339));
        assertEquals(0x4000 | 0x1000, press(561, 427));

        // Clicking the same two value buttons again toggles them off; with nothing left, INPUT_X
        // leaves the store and the provider.
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        assertFalse(ControlKeyStore.instance.getKeys().contains("INPUT_X"));
        assertEquals(0, rows(COMBO, "INPUT_X"));
        // With the combo gone, the spot that sent 0x6000 sends nothing.
        assertEquals(0, press(561, 339));
    }

    @Test
    public void turboToggles() {
        // Set directly in the key store before the turbo list is built.
        ControlKeyStore.instance.setCount("INPUT_F1", 0x1000);
        Dialog turbo = keySet(2);
        ViewGroup content = turbo.findViewById(cc.app.res.R.id.dlg_key_mul_hint_content);
        assertEquals(6 + 1 + 1, content.getChildCount());
        // Rows 0 and 6 store 0x2000 for INPUT_A and 0x5000 for INPUT_Y, and A also gets a
        // long-hint row.
        content.getChildAt(0).performClick();
        content.getChildAt(6).performClick();
        assertEquals(0x2000, ControlCountStore.instance.getCount("INPUT_A"));
        assertEquals(0x4000 | 0x1000, ControlCountStore.instance.getCount("INPUT_Y"));
        assertEquals(1, rows(LONG_HINT, "INPUT_A"));

        // A newly built list shows row 0 selected and row 1 not, and clicking row 0 again removes
        // its provider row.
        ViewGroup reopened = keySet(2).findViewById(cc.app.res.R.id.dlg_key_mul_hint_content);
        assertTrue(reopened.getChildAt(0).isSelected());
        assertFalse(reopened.getChildAt(1).isSelected());
        reopened.getChildAt(0).performClick();
        assertEquals(0, rows(LONG_HINT, "INPUT_A"));
    }

    @Test
    public void resetClearsCombosTurboKeysAndLayout() {
        // Values are placed in both stores first, so the reset has something to clear.
        ControlKeyStore.instance.setCount("INPUT_X", 0x2000);
        ControlCountStore.instance.setCount("INPUT_B", 0x4000);
        Dialog reset = keySet(3);
        // The confirmation reuses the archive notice layout, hence the archive button id.
        reset.findViewById(cc.app.res.R.id.dlg_archive_notice_sure).performClick();
        assertTrue(ControlKeyStore.instance.getKeys().isEmpty());
        assertTrue(ControlCountStore.instance.getKeys().isEmpty());
        assertEquals(0, rows(COMBO, "INPUT_X"));
        assertEquals(0, rows(LONG_HINT, "INPUT_B"));
        // After reset, the spot used in the combo test sends no input.
        assertEquals(0, press(561, 339));
    }

    @Test
    public void storesArePerGameAndSurviveARestart() throws Exception {
        // These values are stored under ROM name "game"; loading "other" shows empty stores, and
        // loading GAME again brings them back.
        ControlKeyStore.instance.setCount("INPUT_Z", 0x8000);
        ControlCountStore.instance.setCount("INPUT_C", 0x1000);
        Waits.gameIntent("{\"romName\":\"other\"}");
        assertTrue(ControlKeyStore.instance.getKeys().isEmpty());
        assertTrue(ControlCountStore.instance.getKeys().isEmpty());
        Waits.gameIntent(GAME);
        assertEquals(0x8000, ControlKeyStore.instance.getCount("INPUT_Z"));
        assertEquals(0x1000, ControlCountStore.instance.getCount("INPUT_C"));
    }

    @Test
    public void providerServesItsTables() {
        ContentValues values = new ContentValues();
        values.put(LongHintTable.COLUMN_ROM_NAME, "game");
        values.put(LongHintTable.COLUMN_LONG_HINT_KEY, "INPUT_D");
        values.put(LongHintTable.COLUMN_LONG_HINT_VALUE, 1);
        Uri row = resolver.insert(LONG_HINT, values);
        // The first insert in the table returns the table URI with row id 1 appended.
        assertEquals(LONG_HINT.buildUpon().appendPath("1").build(), row);
        values.put(LongHintTable.COLUMN_LONG_HINT_VALUE, 2);
        assertEquals(1, resolver.update(LONG_HINT, values, "long_hint_key = ?", new String[]{"INPUT_D"}));
        assertEquals(1, resolver.bulkInsert(LONG_HINT, new ContentValues[]{values}));
        // Bulk-inserting values with the same ROM and key leaves a single matching row.
        assertEquals(1, rows(LONG_HINT, "INPUT_D"));
        assertEquals(1, resolver.delete(LONG_HINT, "long_hint_key = ?", new String[]{"INPUT_D"}));
        // The table URI reports the dir type, and a URI ending in a row id reports the item type.
        assertEquals("vnd.android.cursor.dir/long_hint", resolver.getType(LONG_HINT));
        assertEquals("vnd.android.cursor.item/combo", resolver.getType(COMBO.buildUpon().appendPath("3").build()));
        try {
            // An unknown table path must throw IllegalArgumentException.
            resolver.query(Uri.parse("content://com.lanraren.emu.control.provider/unknown"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
