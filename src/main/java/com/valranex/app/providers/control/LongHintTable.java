/*
 * Defines the long_hint table's name, columns and creation SQL, exposed through a single shared
 * instance whose uri ControlProvider sets.
 */
package com.valranex.app.providers.control;

import com.valranex.app.providers.ArchiveEntry;

public class LongHintTable extends ArchiveEntry {

    private LongHintTable() {
    }

    public static LongHintTable INSTANCE = new LongHintTable();

    public static final String TABLE_NAME = "long_hint";

    public static final String COLUMN_ROM_NAME = "rom_name";
    public static final String COLUMN_LONG_HINT_KEY = "long_hint_key";
    public static final String COLUMN_LONG_HINT_VALUE = "long_hint_value";


    @Override
    public String getCreateTableSql() {
        // ROM name and key together form the primary key, giving at most one value per key for
        // each ROM.
        String sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s text,%s text,%s int,primary key (%s,%s))",
                TABLE_NAME, COLUMN_ROM_NAME, COLUMN_LONG_HINT_KEY, COLUMN_LONG_HINT_VALUE, COLUMN_ROM_NAME, COLUMN_LONG_HINT_KEY);
        return sql;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
