/*
 * Opens a SQLite database at version 1 and, when the file is first created, runs the CREATE
 * statement of each table description it was given. The public constructor takes the name
 * "emu_archive.db" and the tables from EmuApplication; subclasses pass their own.
 */
package com.valranex.app.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valranex.app.EmuApplication;

/**
 * 按表定义建库
 */
public class ArchiveDatabaseHelper extends SQLiteOpenHelper {

    private final ArchiveEntry[] tables;

    public ArchiveDatabaseHelper(Context context) {
        // With the default empty table array from EmuApplication, onCreate runs no statements.
        this(context, "emu_archive.db", EmuApplication.instance.getArchiveTables());
    }

    protected ArchiveDatabaseHelper(Context context, String name, ArchiveEntry[] tables) {
        super(context, name, null, 1);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created in array order, inside the creation call that SQLiteOpenHelper runs
        // only once per new database file.
        for (ArchiveEntry table : tables) {
            db.execSQL(table.getCreateTableSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
