/*
 * Describes one table: its URI, its name, and the SQL that ArchiveDatabaseHelper runs to create
 * it.
 */
package com.valranex.app.providers;

import android.net.Uri;

/**
 * 数据提供者的一张表
 */
public abstract class ArchiveEntry {

    public Uri uri;

    public abstract String getTableName();

    public abstract String getCreateTableSql();
}
