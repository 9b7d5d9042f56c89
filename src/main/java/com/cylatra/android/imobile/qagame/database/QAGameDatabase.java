/*
 * Opens the app's SQLite file through SQLiteOpenHelper and passes queries, counts, inserts,
 * updates and deletes straight on to it. Reads use getReadableDatabase and writes use
 * getWritableDatabase. The first of these calls opens the file, and when the file is new the
 * helper runs onCreate there and builds the single question table.
 */
package com.cylatra.android.imobile.qagame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database. The question table is created on first use.
 */
public class QAGameDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "qagame.db";
	/**
	 * The helper compares this number with the one stored in an existing file to decide whether
	 * onCreate or onUpgrade runs.
	 */
	private static final int DATABASE_VERSION = 1;

	public QAGameDatabase(Context ctxt) {
		super(ctxt, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// win stays NULL until the question is answered, so an unplayed row is in neither record list.
		db.execSQL("CREATE TABLE question (_id INTEGER PRIMARY KEY, junior_senior INTEGER, easy INTEGER, "
				+ "can_fight INTEGER, can_fly INTEGER, can_milk INTEGER, eat_grass INTEGER, question TEXT, "
				+ "mp3_filename TEXT, png_filename TEXT, is_downloaded INTEGER, played INTEGER DEFAULT 0, "
				+ "win INTEGER, time_left INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * sql must select a single number; longForQuery returns the first column of the first row, so
	 * a SELECT COUNT(*) gives the row count.
	 */
	public long countRows(String sql) {
		return DatabaseUtils.longForQuery(getReadableDatabase(), sql, null);
	}

	public long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails, for example when the _id is already
		// taken; the existing row then stays unchanged.
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		// Returns how many rows matched where and were changed; a null where changes every row.
		return getWritableDatabase().update(table, values, where, args);
	}

	public int delete(String table, String where, String[] args) {
		return getWritableDatabase().delete(table, where, args);
	}
}
