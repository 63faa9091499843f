/*
 * Serves the application's archive tables through BaseProvider. The constructor takes the archive
 * entries from the application instance. onCreate then registers two matcher codes per table and
 * gives each entry its content URI. It finishes by calling the base onCreate, which reads these
 * names and the matcher back.
 */
package com.valranex.app.providers;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.valranex.app.EmuApplication;

public class EmuArchiveProvider extends BaseProvider {

	/**
	 * The matcher is static, so it is shared by all instances, and each onCreate adds its URIs to
	 * it.
	 */
	private static UriMatcher archiveMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private static final String SUFFIX = ".emu.archive.provider";
	
	private String[] archiveTableNames;

	private ArchiveEntry[] archives;

	public EmuArchiveProvider() {
		// Loaded at construction so the entries exist before onCreate.
		archives = EmuApplication.instance.getArchiveTables();
	}

	@Override
	public boolean onCreate() {
		// count advances by two per table, so count / 2 gives 0, 1, 2 and fills every slot.
		archiveTableNames = new String[archives.length];
		int count = 0;
		for (ArchiveEntry archive : archives) {
			String tableName = archive.getTableName();
			// each table takes two match codes: list and single item
			archiveTableNames[count / 2] = tableName;
			// The authority is already set because attachInfo assigns it before onCreate runs.
			archive.uri = Uri
					.parse(String.format("content://%s/%s",
							authority, tableName));
			// Table k gets code 2k for its directory and 2k+1 for a numeric id, matching how
			// getType decodes codes.
			archiveMatcher.addURI(authority, tableName,
					count++);
			archiveMatcher.addURI(authority,
					tableName + "/#", count++);
		}

		// This runs after the loop, because the base onCreate reads archiveTableNames and the
		// matcher.
		return super.onCreate();
	}

	@Override
	protected final SQLiteOpenHelper createOpenHelper() {
		return new ArchiveDatabaseHelper(getContext());
	}

	@Override
	protected final String[] getTableNames() {
		return archiveTableNames;
	}

	@Override
	public final UriMatcher getUriMatcher() {
		return archiveMatcher;
	}
}
