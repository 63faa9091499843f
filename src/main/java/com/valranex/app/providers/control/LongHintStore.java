/*
 * Keeps per-ROM integer values for string keys in the long_hint table, going through the
 * application's content resolver. The current ROM name from EmuApplication is part of every
 * selection and every inserted row, so each ROM has its own set of entries. The uri comes from
 * LongHintTable.INSTANCE, which ControlProvider fills in when it is created, so these calls need
 * the provider to be running. Failures are printed and otherwise ignored, leaving readers with
 * partial results or the supplied default and writers returning quietly.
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

public class LongHintStore {

    /**
     * Gathers the current ROM's entries into a sorted key set and a key-to-value map; both come
     * back empty if the query gives no cursor or no rows.
     */
    public static Pair<TreeSet<String>, HashMap<String, Integer>> loadLongHints() {
        TreeSet<String> linkedKeysSet = new TreeSet<>();
        HashMap<String, Integer> linkedMap = new HashMap<>();
        try {

            Uri uri = LongHintTable.INSTANCE.uri;
            String[] projection = new String[]{LongHintTable.COLUMN_LONG_HINT_KEY, LongHintTable.COLUMN_LONG_HINT_VALUE};
            String selection = String.format("%s = ? ", LongHintTable.COLUMN_ROM_NAME);
            String[] selectionArgs = new String[]{EmuApplication.instance.getRomName()};

            Cursor cursor = EmuApplication.instance.getContentResolver()
                    .query(uri, projection, selection, selectionArgs, null);

            if (cursor != null) {
                // For an empty cursor moveToFirst leaves it after the last row, so the loop is
                // skipped.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String longHintKey = BaseProvider.getString(cursor, LongHintTable.COLUMN_LONG_HINT_KEY);
                    int longHintValue = BaseProvider.getInt(cursor, LongHintTable.COLUMN_LONG_HINT_VALUE);

                    // Keys are unique per ROM by the table's primary key, so no map entry is
                    // overwritten.
                    linkedKeysSet.add(longHintKey);

                    linkedMap.put(longHintKey, longHintValue);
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
     * defaultValue is replaced only when the current ROM has a row for key; a missing row, a null
     * cursor or an exception returns it unchanged.
     */
    public static int getLongHint(String key, int defaultValue) {
        try {

            Uri uri = LongHintTable.INSTANCE.uri;
            String[] projection = new String[]{LongHintTable.COLUMN_LONG_HINT_VALUE};
            String selection = String.format("%s = ? AND %s = ?",
                    LongHintTable.COLUMN_ROM_NAME,
                    LongHintTable.COLUMN_LONG_HINT_KEY
            );
            String[] selectionArgs = new String[]{EmuApplication.instance.getRomName(), key};

            Cursor cursor = EmuApplication.instance.getContentResolver()
                    .query(uri, projection, selection, selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    defaultValue = BaseProvider.getInt(cursor, LongHintTable.COLUMN_LONG_HINT_VALUE);
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }


    public static void putLongHint(String longHintKey, int longHintValue) {
        try {

            Uri uri = LongHintTable.INSTANCE.uri;
            ContentValues contentValues = new ContentValues();
            contentValues.put(LongHintTable.COLUMN_ROM_NAME, EmuApplication.instance.getRomName());
            contentValues.put(LongHintTable.COLUMN_LONG_HINT_KEY, longHintKey);
            contentValues.put(LongHintTable.COLUMN_LONG_HINT_VALUE, longHintValue);


            // The inserted row pairs the current ROM name with the key, which together form the
            // table's primary key.
            EmuApplication.instance.getContentResolver()
                    .bulkInsert(uri, new ContentValues[]{contentValues});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches on both ROM name and key, so only this ROM's entry for the key is deleted.
     */
    public static void removeLongHint(String longHintKey) {
        try {
            Uri uri = LongHintTable.INSTANCE.uri;
            String selection = String.format("%s = ? AND %s = ?",
                    LongHintTable.COLUMN_ROM_NAME,
                    LongHintTable.COLUMN_LONG_HINT_KEY
            );
            String[] selectionArgs = new String[]{EmuApplication.instance.getRomName(), longHintKey};

            EmuApplication.instance.getContentResolver()
                    .delete(uri, selection, selectionArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties the table for the current ROM only.
     */
    public static void clear() {
        try {

            Uri uri = LongHintTable.INSTANCE.uri;
            String selection = String.format("%s = ?",
                    LongHintTable.COLUMN_ROM_NAME
            );
            String[] selectionArgs = new String[]{EmuApplication.instance.getRomName()};


            EmuApplication.instance.getContentResolver()
                    .delete(uri, selection, selectionArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
