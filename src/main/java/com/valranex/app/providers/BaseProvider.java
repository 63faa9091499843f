/*
 * Maps content URIs shaped as /table or /table/id onto SQLite tables that a subclass supplies.
 * Subclasses provide the open helper, the table names and a UriMatcher, which onCreate fetches in
 * that order. attachInfo records the authority before calling super.attachInfo, and that call runs
 * onCreate. In each CRUD method, the first path segment names a table, which is checked against
 * tableNames. An optional second segment restricts the operation to the row whose id column
 * matches. After a write, change observers of the request URI are notified. Matcher codes encode
 * the table as code/2 and the URI kind as code parity.
 */
package com.valranex.app.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据提供者基类
 */
public abstract class BaseProvider extends ContentProvider
{
	/**
	 * Index i corresponds to matcher codes 2i (directory) and 2i+1 (single row).
	 */
	protected String[] tableNames;
	protected SQLiteOpenHelper dbHelper;
	protected String authority;
	protected UriMatcher uriMatcher;

	@Override
	public void attachInfo(Context context, ProviderInfo info)
	{
		// This must run before super.attachInfo, because that call triggers onCreate and
		// subclasses build URIs from the authority there.
		authority = info.authority;
		super.attachInfo(context, info);
	}

	@Override
	public boolean onCreate()
	{
		// A subclass may fill its table names in its own onCreate before calling this one, so the
		// getters see complete data.
		dbHelper = createOpenHelper();
		tableNames = getTableNames();
		uriMatcher = getUriMatcher();
		return false;
	}

	/**
	 * 获取uri对应的MIME类型
	 */
	public final String getType(Uri uri)
	{
		int id = uriMatcher.match(uri);
		// Even codes are directories and odd codes are single rows. Code 3 gives an item of
		// tableNames[1], and code 4 gives a directory of tableNames[2]. NO_MATCH (-1) takes the
		// item branch with index -1/2 = 0.
		if (id % 2 == 0)
		{
			return "vnd.android.cursor.dir/" + tableNames[id / 2];
		} else
		{
			return "vnd.android.cursor.item/" + tableNames[id / 2];
		}
	}

	public final int delete(Uri uri, String selection, String[] selectionArgs)
	{
		if (dbHelper == null)
		{
			// 数据库还未创建，返回错误
			return -1;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The path segments are copied into an ArrayList so they can be consumed with remove. An
		// empty path makes remove(0) throw IndexOutOfBoundsException.
		List<String> segments = new ArrayList<String>(uri.getPathSegments());
		// A table missing from tableNames throws IllegalArgumentException before any database
		// work.
		String table = checkTable(segments.remove(0));
		String id = "";
		if (!segments.isEmpty())
		{
			id = segments.remove(0);
		}
		if (!TextUtils.isEmpty(id))
		{
			if (TextUtils.isEmpty(selection))
			{
				selection = "id=?";
			} else
			{
				// Deleting /t/5 with selection "a=?" and args {"x"} becomes "id=? AND(a=?)" with
				// args {"5","x"}. The id goes first so it lines up with the first placeholder.
				selection = "id=? AND(" + selection
						+ ")";
			}
			String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			args[0] = id;
			if (selectionArgs != null)
			{
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			selectionArgs = args;
		}
		int ret = db.delete(table, selection, selectionArgs);
		// Observers are notified even when no rows were deleted.
		if (getContext().getContentResolver() != null)
			getContext().getContentResolver().notifyChange(uri, null);
		return ret;
	}

	public final Uri insert(Uri uri, ContentValues initialValues)
	{
		if (dbHelper == null)
		{
			// 数据库还未创建，返回错误
			return null;
		}
		ContentValues values;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<String> segments = new ArrayList<String>(uri.getPathSegments());
		String table = checkTable(segments.remove(0));

		if (initialValues != null)
		{
			// The values are copied so the insert works on its own ContentValues instead of the
			// caller's.
			values = new ContentValues(initialValues);
		} else
		{
			values = new ContentValues();
		}
		// 值为空时以 reserve 列作为填充列
		long rowId = db.insert(table, "reserve", values);
		// SQLiteDatabase.insert returns -1 on failure, which leads to the SQLException below.
		if (rowId >= 0)
		{
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			if (getContext().getContentResolver() != null)
				getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}


	/**
	 * This hook returns null by default, so query falls through to the table lookup.
	 */
	protected Cursor queryCustom(String[] args){
		return null;
	};

	public final Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		// Any non-empty selectionArgs are first offered to queryCustom. A non-null cursor from it
		// is returned without parsing the URI.
		if(selectionArgs != null && selectionArgs.length > 0){
			Cursor cursor = queryCustom(selectionArgs);
			if(cursor != null)
				return cursor;
		}

		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<String> segments = new ArrayList<String>(uri.getPathSegments());
		String table = checkTable(segments.remove(0));
		String id = "";
		if (!segments.isEmpty())
		{
			id = segments.remove(0);
		}
		if (!TextUtils.isEmpty(id))
		{
			qBuilder.appendWhere("id=");
			// The id is quoted as a string literal. The builder ANDs this clause with the caller's
			// selection.
			qBuilder.appendWhereEscapeString(id);
		}
		qBuilder.setTables(table);
		Cursor cursor = qBuilder.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
		if (cursor != null && getContext().getContentResolver() != null)
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	public final int update(Uri uri, ContentValues values, String where,
			String[] whereArgs)
	{
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<String> segments = new ArrayList<String>(uri.getPathSegments());
		String table = checkTable(segments.remove(0));
		String id = "";
		if (!segments.isEmpty())
		{
			id = segments.remove(0);
		}
		// When the URI names a row, the caller's where and whereArgs are replaced rather than
		// combined.
		if (!TextUtils.isEmpty(id))
		{
			where = "id=?";
			whereArgs = new String[] { id };
		}
		int count = db.update(table, values, where, whereArgs);
		if (getContext().getContentResolver() != null)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Linear search that skips null entries. When tableNames is null, every name is rejected.
	 */
	private String checkTable(String table)
	{
		if (tableNames != null)
		{
			for (String name : tableNames)
			{
				if (name != null && name.equals(table))
				{
					return table;
				}
			}
		}
		throw new IllegalArgumentException("Unknown table " + table);
	}

	/**
	 * 子类中声明变量存储表名
	 */
	protected abstract String[] getTableNames();

	/**
	 * 子类创建数据库
	 */
	protected abstract SQLiteOpenHelper createOpenHelper();

	/**
	 * The returned matcher's codes must follow the even/odd scheme that getType decodes.
	 */
	protected abstract UriMatcher getUriMatcher();

	public final int bulkInsert(Uri uri, ContentValues[] values)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// All rows go in one transaction, so an exception rolls back every replace made before it.
		db.beginTransaction();
		int numInserted = 0;
		try
		{
			List<String> segments = new ArrayList<String>(uri.getPathSegments());
			String table = checkTable(segments.remove(0));
			// A null values array throws here inside the try and yields 0. Otherwise the count is
			// values.length, not the number of rows that replace actually wrote.
			numInserted = values.length;
			for (int i = 0; i < numInserted; i++)
			{
				db.replace(table, null, values[i]);
			}
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
			numInserted = 0;
		} finally
		{
			// endTransaction commits only if setTransactionSuccessful was reached, and otherwise
			// rolls back.
			db.endTransaction();
		}
		if (getContext().getContentResolver() != null)
			getContext().getContentResolver().notifyChange(uri, null);
		return numInserted;
	}

	public static final String getString(Cursor c, String column)
	{
		String result = null;
		try
		{
			// Any exception is swallowed and null is returned.
			result = c.getString(c.getColumnIndex(column));
		} catch (Exception e)
		{
		}
		return result;
	}

	public static final int getInt(Cursor c, String column)
	{
		// A stored -1 cannot be told apart from the failure value.
		int result = -1;
		try
		{
			result = c.getInt(c.getColumnIndex(column));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static final long getLong(Cursor c, String column)
	{
		// Failures return -1 silently, unlike getInt, which prints the stack trace.
		long result = -1;
		try
		{
			result = c.getLong(c.getColumnIndex(column));
		} catch (Exception e)
		{
		}
		return result;
	}

	public static final void closeCursor(Cursor c)
	{
		if (c != null)
		{
			c.close();
		}
	}

}
