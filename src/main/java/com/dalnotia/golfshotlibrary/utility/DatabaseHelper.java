/*
 * Keeps one shared connection to the round memory SQLite database, a key-value table, opening it
 * on demand.
 */
package com.dalnotia.golfshotlibrary.utility;

import java.io.File;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {

	private static SQLiteDatabase mRoundMemoryDB;

	/**
	 * The round memory database (table "item"), opened and created on first use.
	 */
	public static synchronized SQLiteDatabase getRoundMemoryDB() {
		String path = Constants.ROUNDMEMORY_PATH + "items.db";
		// Reopens when never opened, closed, or the file is gone; mkdirs recreates the folder so
		// the create can succeed.
		if (mRoundMemoryDB == null || !mRoundMemoryDB.isOpen() || !new File(path).exists()) {
			new File(Constants.ROUNDMEMORY_PATH).mkdirs();
			mRoundMemoryDB = SQLiteDatabase.openOrCreateDatabase(path, null);
			mRoundMemoryDB.execSQL("CREATE TABLE IF NOT EXISTS item (key TEXT PRIMARY KEY, value TEXT)");
		}
		return mRoundMemoryDB;
	}
}
