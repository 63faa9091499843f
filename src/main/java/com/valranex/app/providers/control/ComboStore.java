/*
 * Reads and writes per-ROM integer values keyed by strings in the combo table, going through the
 * app's content resolver. Every query, insert and delete is scoped to the ROM name the application
 * currently reports, so values saved for one ROM never show up under another. All five methods use
 * the uri that ControlProvider assigns to ComboTable.INSTANCE in its onCreate, so they rely on the
 * provider having been created. Any exception is printed and swallowed: readers then return what
 * they had gathered or the default, and writers just return.
 */
package com.valranex.app.providers.control;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.valranex.app.EmuApplication;
import com.valranex.app.providers.BaseProvider;

import java.util.HashMap;
import java.util.TreeSet;

public class ComboStore {

    /**
     * Returns the current ROM's keys as a sorted set alongside a key-to-value map; both stay empty
     * when the query yields no cursor or no rows.
     */
    public static Pair<TreeSet<String>, HashMap<String, Integer>> loadCombos() {
        TreeSet<String> linkedKeysSet = new TreeSet<>();
        HashMap<String, Integer> linkedMap = new HashMap<>();
        try {

            Uri uri = ComboTable.INSTANCE.uri;
            String[] projection = new String[]{ComboTable.COLUMN_COMBO_KEY, ComboTable.COLUMN_COMBO_VALUE};
            String selection = String.format("%s = ? ", ComboTable.COLUMN_ROM_NAME);
            String[] selectionArgs = new String[]{EmuApplication.instance.getRomName()};

            Cursor cursor = EmuApplication.instance.getContentResolver()
                    .query(uri, projection, selection, selectionArgs, null);

            if (cursor != null) {
                // On an empty result isAfterLast is already true after moveToFirst, so the loop
                // body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String comboKey = BaseProvider.getString(cursor, ComboTable.COLUMN_COMBO_KEY);
                    int comboValue = BaseProvider.getInt(cursor, ComboTable.COLUMN_COMBO_VALUE);

                    // The primary key makes each key unique per ROM, so the set and the map end up
                    // holding the same keys.
                    linkedKeysSet.add(comboKey);

                    linkedMap.put(comboKey, comboValue);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(linkedKeysSet, linkedMap);
    }

    /**
     * Looks up one key for the current ROM and overwrites defaultValue only when a row exists; for
     * example getCombo("x", 0) with no stored row returns 0.
     */
    public static int getCombo(String key, int defaultValue) {
        try {

            Uri uri = ComboTable.INSTANCE.uri;
            String[] projection = new String[]{ComboTable.COLUMN_COMBO_VALUE};
            String selection = String.format("%s = ? AND %s = ?",
                    ComboTable.COLUMN_ROM_NAME,
                    ComboTable.COLUMN_COMBO_KEY
            );
            String[] selectionArgs = new String[]{EmuApplication.instance.getRomName(), key};

            Cursor cursor = EmuApplication.instance.getContentResolver()
                    .query(uri, projection, selection, selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    defaultValue = BaseProvider.getInt(cursor, ComboTable.COLUMN_COMBO_VALUE);
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }


    public static void putCombo(String comboKey, int comboValue) {
        try {

            Uri uri = ComboTable.INSTANCE.uri;
            ContentValues contentValues = new ContentValues();
            contentValues.put(ComboTable.COLUMN_ROM_NAME, EmuApplication.instance.getRomName());
            contentValues.put(ComboTable.COLUMN_COMBO_KEY, comboKey);
            contentValues.put(ComboTable.COLUMN_COMBO_VALUE, comboValue);


            // The row carries the current ROM name together with the key, the pair that forms the
            // table's primary key.
            EmuApplication.instance.getContentResolver()
                    .bulkInsert(uri, new ContentValues[]{contentValues});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes only this key's row under the current ROM; other ROMs' rows stay untouched.
     */
    public static void remove(String comboKey) {
        try {

            Uri uri = ComboTable.INSTANCE.uri;
            String selection = String.format("%s = ? AND %s = ?",
                    ComboTable.COLUMN_ROM_NAME,
                    ComboTable.COLUMN_COMBO_KEY
            );
            String[] selectionArgs = new String[]{EmuApplication.instance.getRomName(), comboKey};


            EmuApplication.instance.getContentResolver()
                    .delete(uri, selection, selectionArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes every row of the current ROM, leaving other ROMs' entries in place.
     */
    public static void clear() {
        try {

            Uri uri = ComboTable.INSTANCE.uri;
            String selection = String.format("%s = ?",
                    ComboTable.COLUMN_ROM_NAME
            );
            String[] selectionArgs = new String[]{EmuApplication.instance.getRomName()};


            EmuApplication.instance.getContentResolver()
                    .delete(uri, selection, selectionArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
