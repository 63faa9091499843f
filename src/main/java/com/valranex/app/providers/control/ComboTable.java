/*
 * Describes the combo table, its name, its three columns and the SQL that creates it, shared
 * through one instance.
 */
package com.valranex.app.providers.control;

import com.valranex.app.providers.ArchiveEntry;

public class ComboTable extends ArchiveEntry {

    private ComboTable() {
    }

    /**
     * ControlProvider.onCreate sets this instance's uri, which ComboStore reads.
     */
    public static ComboTable INSTANCE = new ComboTable();

    public static final String TABLE_NAME = "combo";

    public static final String COLUMN_ROM_NAME = "rom_name";
    public static final String COLUMN_COMBO_KEY = "combo_key";
    public static final String COLUMN_COMBO_VALUE = "combo_value";


    @Override
    public String getCreateTableSql() {
        // The composite primary key of ROM name and key allows one stored value per key for each
        // ROM.
        String sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s text,%s text,%s int,primary key (%s,%s))",
                TABLE_NAME, COLUMN_ROM_NAME, COLUMN_COMBO_KEY, COLUMN_COMBO_VALUE, COLUMN_ROM_NAME, COLUMN_COMBO_KEY);
        return sql;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
