/*
 * Records usage events as rows of one SQLite table, each stamped with the coordinate last given to
 * updateCoordinate and the current time in seconds. Every public log method goes through log,
 * which builds the row and inserts it through database(); database() opens the file lazily and
 * creates the table. findOldest reads a batch in insertion order and delete removes rows by id, so
 * a sender reads, sends, then deletes. The database handle and the last coordinate are static and
 * shared by all callers.
 */
package com.dalnotia.golfshotlibrary.models;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.L;

/**
 * The app's usage events (app start and end, screens, rounds, upgrades), kept in the event log
 * database with the last known position until BackgroundService_EventLog sends them.
 */
public class EventLog {

	public String type;
	public String name;
	public String value;
	public double latitude;
	public double longitude;
	public double timestamp;
	/**
	 * Set only by findOldest; delete matches rows on it, so an EventLog built any other way keeps
	 * 0.
	 */
	long id;

	/**
	 * Both stay 0 until updateCoordinate is first called, so earlier events are stored at 0, 0.
	 */
	private static double mLatitude;
	private static double mLongitude;
	private static SQLiteDatabase mDatabase;

	private static synchronized SQLiteDatabase database() {
		// Also reopens when the file is gone from disk while the handle is still open, which gives
		// a new file with an empty table.
		if (mDatabase == null || !mDatabase.isOpen() || !new java.io.File(Constants.EVENTLOG_DB_PATH).exists()) {
			mDatabase = SQLiteDatabase.openOrCreateDatabase(Constants.EVENTLOG_DB_PATH, null);
			// IF NOT EXISTS lets this run on every reopen without touching an existing table.
			mDatabase.execSQL("CREATE TABLE IF NOT EXISTS events (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, name TEXT, value TEXT, latitude REAL, longitude REAL, timestamp REAL)");
		}
		return mDatabase;
	}

	private static synchronized void log(String type, String name, String value) {
		try {
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("name", name);
			values.put("value", value);
			values.put("latitude", mLatitude);
			values.put("longitude", mLongitude);
			// Seconds with a fraction, e.g. 1500 ms gives 1.5.
			values.put("timestamp", System.currentTimeMillis() / 1000.0);
			database().insert("events", null, values);
		} catch (Exception e) {
			L.i("EventLog: " + type + " not logged", e);
		}
	}

	public static void logAppStartEvent() {
		log("AppStart", "", "");
	}

	public static void logAppEndEvent() {
		log("AppEnd", "", "");
	}

	public static void logPageView(Class<?> screen) {
		log("PageView", screen.getSimpleName(), "");
	}

	public static void logPageView(Class<?> screen, int holeNumber) {
		log("PageView", screen.getSimpleName(), String.valueOf(holeNumber));
	}

	public static void logRoundStartEvent(String frontCourseId, String backCourseId, String roundId) {
		// The round id goes in name and both course ids in value, joined by a comma, e.g. "12,34".
		log("RoundStart", roundId, frontCourseId + "," + backCourseId);
	}

	public static void logRoundEndEvent(String frontCourseId, String backCourseId, String roundId) {
		log("RoundEnd", roundId, frontCourseId + "," + backCourseId);
	}

	public static void logGolfshotGPSUpgrade() {
		log("Upgrade", "GPS", "");
	}

	public static void updateCoordinate(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
	}

	public static synchronized void clear() {
		try {
			database().delete("events", null, null);
		} catch (Exception e) {
			L.i("EventLog.clear failed", e);
		}
	}

	/**
	 * The oldest events not yet sent, at most count.
	 */
	public static synchronized List<EventLog> findOldest(int count) {
		List<EventLog> events = new ArrayList<EventLog>();
		// Sorted by the AUTOINCREMENT id, ascending, which is insertion order; count becomes the
		// SQL LIMIT.
		Cursor cursor = database().query("events", null, null, null, null, null, "id", String.valueOf(count));
		while (cursor.moveToNext()) {
			EventLog e = new EventLog();
			e.id = cursor.getLong(cursor.getColumnIndex("id"));
			e.type = cursor.getString(cursor.getColumnIndex("type"));
			e.name = cursor.getString(cursor.getColumnIndex("name"));
			e.value = cursor.getString(cursor.getColumnIndex("value"));
			e.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			e.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			e.timestamp = cursor.getDouble(cursor.getColumnIndex("timestamp"));
			events.add(e);
		}
		cursor.close();
		return events;
	}

	/**
	 * Removes events that the server has received.
	 */
	public static synchronized void delete(List<EventLog> events) {
		// One delete per event, keyed on the id that findOldest read.
		for (EventLog e : events) {
			database().delete("events", "id = ?", new String[] { String.valueOf(e.id) });
		}
	}
}
