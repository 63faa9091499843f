/*
 * Content provider for the control tables; its onCreate gives each table a content uri and two
 * match codes and records the table names before the base class starts.
 */
package com.valranex.app.providers.control;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.valranex.app.providers.ArchiveEntry;
import com.valranex.app.providers.BaseProvider;

public class ControlProvider extends BaseProvider {
    private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Order here decides each table's match codes and its slot in controlTableNames.
     */
    public static ArchiveEntry[] tables = {

            ComboTable.INSTANCE,
            LongHintTable.INSTANCE,

    };
    private String[] controlTableNames;


    @Override
    protected final String[] getTableNames() {
        return controlTableNames;
    }

    @Override
    public final UriMatcher getUriMatcher() {
        return matcher;
    }

    @Override
    public boolean onCreate() {
        controlTableNames = new String[tables.length];
        int j = 0;
        // every table takes two match codes: the whole table and a single row
        for (ArchiveEntry table : tables) {
            String tableName = table.getTableName();
            // j advances by two per table, so j / 2 is the table's index: the first table gets
            // codes 0 and 1 and slot 0, the second codes 2 and 3 and slot 1.
            controlTableNames[j / 2] = tableName;
            // The stores read this uri, so they only work once this method has run.
            table.uri = Uri.parse(String.format("content://%s/%s", authority, tableName));
            matcher.addURI(authority, tableName, j);
            matcher.addURI(authority, tableName + "/#", j + 1);
            j = j + 2;
        }
        return super.onCreate();
    }

    @Override
    protected final SQLiteOpenHelper createOpenHelper() {
        return new ControlDbHelper(getContext());
    }

}
