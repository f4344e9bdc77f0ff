/*
 * Wraps one SQLite database with an events table and a buzz table, reached through a single
 * process-wide instance. Callers get the instance and call open(), which takes a one-permit
 * semaphore and the writable database. They then run the query, insert, update or delete methods
 * and finally call close() to give the permit back. Most methods use the database field directly
 * and rely on open() having run first, while deleteAllInactiveEvents and getEventCount open and
 * close on their own. Event list queries leave out rows flagged inactive and can be narrowed to
 * one convention, with -1 meaning every convention.
 */
package com.talbera.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbera.dao.AllBuzzDAO;
import com.talbera.dao.EventDAO;
import com.talbera.utils.Constants;
import com.talbera.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class DBAdapter {

	private static final String DEBUG_TAG = DBAdapter.class.getName();

	// The index (key) column name for use in where clauses.
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_EVENT_CALENDAR_ID = "event_calendar_id";
	public static final String KEY_EVENT_NAME = "event_name";
	public static final String KEY_EVENT_CATEGORY_ID = "event_category_id";
	public static final String KEY_EVENT_CATEGORY_NAME = "event_category_name";
	public static final String KEY_EVENT_CONVENTION_ID = "convention_id";
	public static final String KEY_EVENT_DESCRIPTION = "event_description";
	public static final String KEY_EVENT_START_DATE_UTC = "event_start_date_utc";
	public static final String KEY_EVENT_END_DATE_UTC = "event_end_date_utc";
	public static final String KEY_EVENT_START_DATE = "event_start_date";
	public static final String KEY_EVENT_END_DATE = "event_end_date";
	public static final String KEY_EVENT_START_TIME = "event_start_time";
	public static final String KEY_EVENT_END_TIME = "event_end_time";
	public static final String KEY_EVENT_LENGTH = "event_length";

	public static final String KEY_EVENT_LOCATION = "event_location";
	public static final String KEY_EVENT_ADDED = "has_event_added";
	public static final String KEY_EVENT_REMINDER = "event_reminder";

	public static final String KEY_EVENT_NOTE = "event_note";
	public static final String KEY_EVENT_COMPANY_IMAGE = "company_image";
	public static final String KEY_EVENT_IN_ACTIVE = "event_inactive";
	public static final String KEY_EVENT_UPDATED_DATE = "event_updated_date";

	/**
	 * Columns returned by the full-event queries, in this order, which fixes their cursor indexes.
	 * It leaves out _id, category name, length, the inactive flag and the updated date, so cursors
	 * from those queries can't read them.
	 */
	public static final String[] EVENT_PROJECTION = new String[] { KEY_EVENT_ID, KEY_EVENT_CALENDAR_ID, KEY_EVENT_NAME,
			KEY_EVENT_DESCRIPTION, KEY_EVENT_START_DATE, KEY_EVENT_START_TIME, KEY_EVENT_END_DATE, KEY_EVENT_END_TIME,
			KEY_EVENT_LOCATION, KEY_EVENT_ADDED, KEY_EVENT_REMINDER, KEY_EVENT_NOTE, KEY_EVENT_CATEGORY_ID,
			KEY_EVENT_COMPANY_IMAGE, KEY_EVENT_START_DATE_UTC, KEY_EVENT_END_DATE_UTC, KEY_EVENT_CONVENTION_ID };

	private static final String DATABASE_TABLE_EVENTS = "events";
	public static final String DATABASE_TABLE_BUZZ = "buzz";
	/**
	 * Passed to SQLiteOpenHelper. Raising it makes onUpgrade drop and recreate both tables, which
	 * loses all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * event_id is a plain integer column with no unique constraint, so two addEvent calls for one
	 * id store two rows, and later updates and deletes keyed on event_id touch both. A null in any
	 * "text not null" column makes the insert fail and return -1.
	 */
	public static final String CREATE_TABLE_EVENTS = "CREATE TABLE " + DATABASE_TABLE_EVENTS + " (" + "_id integer primary key autoincrement, " + KEY_EVENT_ID
			+ " integer, " + KEY_EVENT_NAME + " text not null, " + KEY_EVENT_CATEGORY_ID + " integer, " + KEY_EVENT_CATEGORY_NAME
			+ " text not null, " + KEY_EVENT_CONVENTION_ID + " integer, " + KEY_EVENT_DESCRIPTION + " text not null, " + KEY_EVENT_START_DATE_UTC
			+ " text not null, " + KEY_EVENT_END_DATE_UTC + " text not null," + KEY_EVENT_START_DATE + " text not null, " + KEY_EVENT_END_DATE
			+ " text not null, " + KEY_EVENT_START_TIME + " text not null, " + KEY_EVENT_END_TIME + " text not null," + KEY_EVENT_LENGTH
			+ " text not null," + KEY_EVENT_LOCATION + " text not null," + KEY_EVENT_ADDED + " integer," + KEY_EVENT_REMINDER + " integer,"
			+ KEY_EVENT_CALENDAR_ID + " integer," + KEY_EVENT_NOTE + " text," + KEY_EVENT_COMPANY_IMAGE + " text," + KEY_EVENT_IN_ACTIVE + " integer,"
			+ KEY_EVENT_UPDATED_DATE + " text not null);";

	/**
	 * _id is an INTEGER PRIMARY KEY, so SQLite assigns it when insertBuzzData leaves it out. The
	 * type column tags each row's feed and drives the type filters in the buzz queries.
	 */
	public static final String CREATE_TABLE_BUZZ = "CREATE TABLE " + DATABASE_TABLE_BUZZ + " (_id INTEGER PRIMARY KEY  NOT NULL, title text,"
			+ " description BLOB, link VARCHAR, creator_name VARCHAR," + " thumbnail_url VARCHAR, " + "feed_link VARCHAR," + " feed_id VARCHAR,"
			+ " type INTEGER," + " published_time DATETIME" + ");";

	private final Context mContext;

	/**
	 * Set only inside getBuzzData() from preferences and read only within that same call.
	 */
	private String mHashtag = null;
	private DatabaseHelper mDBHelper;
	private SQLiteDatabase mSqliteDB;

	/**
	 * Static one-permit semaphore guarding the open/close pair. The constructor creates it, and
	 * the constructor runs once through getInstance.
	 */
	private static Semaphore mDBLock;
	/**
	 * Milliseconds at which the permit was last taken, or 0 once released. open() uses it to break
	 * a hold older than 120 seconds.
	 */
	private static long mDBLockTime = 0L;
	private static DBAdapter mDBAdapter;

	private DBAdapter(Context ctx) {
		this.mContext = ctx;
		mDBHelper = new DatabaseHelper(ctx);
		mDBLock = new Semaphore(1);
	}

	/**
	 * Builds the adapter on first call using the application context. Later calls ignore ctx and
	 * return that first instance.
	 */
	public static DBAdapter getInstance(Context ctx) {
		if (mDBAdapter == null) {
			mDBAdapter = new DBAdapter(ctx.getApplicationContext());
		}
		return mDBAdapter;
	}

	public DBAdapter open() throws SQLException {

		try {
			Logger.info(DEBUG_TAG, "Acquiring lock...");
			// Polls once a second instead of blocking. If the permit has been held for more than
			// 120 * 1000 ms, the permit is released here so a later pass can take it. Example:
			// holder took it at t=0 and a caller started waiting at t=5 s; at about t=121 s the
			// check passes, the release happens, and the next tryAcquire succeeds.
			while (!mDBLock.tryAcquire()) {
				if (mDBLockTime != 0 && (System.currentTimeMillis() - mDBLockTime) > (120 * 1000)) {
					mDBLock.release();
				}
				Thread.sleep(1000); // Wait for a second...
			}
			// Restarts the 120-second window for this new holder.
			mDBLockTime = System.currentTimeMillis();
			Logger.info(DEBUG_TAG, "Lock acquired...");

		} catch (InterruptedException e) {
			// An interrupt ends the wait, and execution goes on to open the database whether or
			// not the permit was taken.
			e.printStackTrace();
		}
		// On first use SQLiteOpenHelper runs onCreate here, and on a version change it runs
		// onUpgrade.
		mSqliteDB = mDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// The permit and timestamp are reset only when the database is open; if it is already
		// closed, both stay as they are.
		if (mSqliteDB.isOpen()) {
			try {
				// The finally block gives the permit back even if closing the helper throws.
				mDBHelper.close();
			} finally {
				mDBLock.release();
				mDBLockTime = 0;
				Logger.info(DEBUG_TAG, "Lock released");
			}
		}
	}

	/**
	 * Inserts a TalbeRa event.
	 * 
	 * @return The row ID of the new row, or -1 if an error occurred.
	 */
	public long addEvent(EventDAO event) {
		// Copies every stored column except the calendar id, which stays null on insert. Booleans
		// are written as 1 or 0.
		ContentValues args = new ContentValues();
		args.put(KEY_EVENT_ID, event.getID());
		args.put(KEY_EVENT_NAME, event.getName());
		args.put(KEY_EVENT_CATEGORY_ID, event.getCategoryID());
		args.put(KEY_EVENT_CATEGORY_NAME, event.getCategoryName());
		args.put(KEY_EVENT_CONVENTION_ID, event.getConventionID());
		args.put(KEY_EVENT_DESCRIPTION, event.getDescription());
		args.put(KEY_EVENT_START_DATE_UTC, event.getUTCStartTime());
		args.put(KEY_EVENT_END_DATE_UTC, event.getUTCEndTime());
		args.put(KEY_EVENT_START_DATE, event.getStartDate());
		args.put(KEY_EVENT_END_DATE, event.getEndDate());
		args.put(KEY_EVENT_START_TIME, event.getStartTime());
		args.put(KEY_EVENT_END_TIME, event.getEndTime());
		args.put(KEY_EVENT_LENGTH, event.getLength());
		args.put(KEY_EVENT_LOCATION, event.getLocation());
		args.put(KEY_EVENT_ADDED, ((event.isEventAdded()) ? 1 : 0));
		args.put(KEY_EVENT_REMINDER, event.getReminder());
		args.put(KEY_EVENT_NOTE, event.getNote());
		args.put(KEY_EVENT_UPDATED_DATE, event.getUpdatedDate());
		args.put(KEY_EVENT_COMPANY_IMAGE, event.getImageUrl());
		args.put(KEY_EVENT_IN_ACTIVE, ((event.isInActive()) ? 1 : 0));

		return mSqliteDB.insert(DATABASE_TABLE_EVENTS, null, args);
	}

	/**
	 * Delete a event from the data source.
	 * 
	 * @param eventId
	 *            The event to delete.
	 * @return True if delete was successful.
	 */
	public boolean deleteEvent(long eventId) {
		// The quoted number still matches the integer column through SQLite type affinity. The
		// result is true when at least one row, duplicates included, was removed.
		return mSqliteDB.delete(DATABASE_TABLE_EVENTS, KEY_EVENT_ID + "='" + eventId + "'", null) > 0;
	}

	/**
	 * Delete all the inactive events whose end date happened more than
	 * yearsAgo years ago. Events that have been added to the calendar are
	 * kept.
	 */
	public int deleteAllInactiveEvents(int yearsAgo) {
		// SimpleDateFormat uses the device's default time zone, and this pattern lets SQLite's
		// Datetime() parse the text.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The cutoff is now minus yearsAgo * 365 days, ignoring leap days. Example: yearsAgo=1
		// goes back 31,536,000,000 ms. The product yearsAgo * 365 * 24 * 3600 is computed in int
		// before the 1000L widens it to long, so values of 69 or more wrap around.
		String dateStr = fmt.format(new Date(System.currentTimeMillis() - yearsAgo * 365 * 24 * 3600 * 1000L));
		// Datetime() on both sides compares the values as timestamps. Only calendar id 0
		// qualifies: a non-zero id keeps the row, and so does a null id such as addEvent leaves,
		// because NULL=0 is not true.
		String whereStr = KEY_EVENT_IN_ACTIVE + "=1 AND " + "Datetime(" + KEY_EVENT_END_DATE + ") <= Datetime(" + "\"" + dateStr + "\")" + " AND "
				+ KEY_EVENT_CALENDAR_ID + "=0";
		int count = 0;
		try {
			// This method takes and releases the lock itself, and the finally block releases it
			// even if the delete throws.
			open();
			count = mSqliteDB.delete(DATABASE_TABLE_EVENTS, whereStr, null);
			Logger.debug(DEBUG_TAG, "rows deleted: " + count);
		} finally {
			close();
		}
		return count;
	}

	/**
	 * Always returns false.
	 */
	public boolean isEventEmpty() {
		return false;
	}

	/**
	 * columnName is pasted into the SQL as given, so it has to be an existing column. The cursor
	 * holds one row with one value, which is null when no rows match.
	 */
	public Cursor getMaxInColumn(String columnName, long conventionId) {
		String whereStr = "";
		// -1 skips the convention filter; the other convention-aware queries use the same rule.
		if (conventionId != -1) {
			whereStr = " WHERE " + KEY_EVENT_CONVENTION_ID + "=" + conventionId;
		}
		Cursor tempCursor = mSqliteDB.rawQuery("SELECT MAX(" + columnName + ") FROM " + DATABASE_TABLE_EVENTS + whereStr, null);
		if (tempCursor != null) {
			tempCursor.moveToFirst();
		}
		return tempCursor;
	}

	/**
	 * Returns the TalbeRa events list.
	 */
	public Cursor getAllEventsSortedByTime(long conventionId) {
		String conventionStr = "";
		if (conventionId != -1) {
			conventionStr = KEY_EVENT_CONVENTION_ID + "=" + conventionId + " AND ";
		}
		// Sorts by time first and date second, so events at the same hour on different days sit
		// next to each other. distinct=true collapses rows that are identical across the
		// projection, such as a duplicate insert of one event.
		Cursor tempCursor = mSqliteDB.query(true, DATABASE_TABLE_EVENTS, EVENT_PROJECTION, conventionStr + KEY_EVENT_IN_ACTIVE + "=" + 0, null, null,
				null, (KEY_EVENT_START_TIME + " ASC," + KEY_EVENT_START_DATE + " ASC"), null);
		if (tempCursor != null) {
			tempCursor.moveToFirst();
		}
		return tempCursor;
	}

	/**
	 * Returns the TalbeRa events list.
	 */
	public Cursor getAllEventsSortedByDate(long conventionId) {
		String conventionStr = "";
		if (conventionId != -1) {
			conventionStr = KEY_EVENT_CONVENTION_ID + "=" + conventionId + " AND ";
		}
		// Rows are ordered by the stored text, so the result is chronological only if those
		// strings sort that way, for example yyyy-MM-dd dates and zero-padded times.
		Cursor tempCursor = mSqliteDB.query(true, DATABASE_TABLE_EVENTS, EVENT_PROJECTION, conventionStr + KEY_EVENT_IN_ACTIVE + "=" + 0, null, null,
				null, (KEY_EVENT_START_DATE + " ASC," + KEY_EVENT_START_TIME + " ASC"), null);
		if (tempCursor != null) {
			tempCursor.moveToFirst();
		}

		return tempCursor;
	}

	/**
	 * Returns the TalbeRa myconb events list.
	 * 
	 * @return Cursor
	 */
	public Cursor getAllMyConEvents() {
		// No convention filter: returns added, active events from every convention, ordered by
		// start time alone.
		Cursor tempCursor = mSqliteDB.query(true, DATABASE_TABLE_EVENTS, EVENT_PROJECTION, KEY_EVENT_ADDED + "=1" + " AND " + KEY_EVENT_IN_ACTIVE + "="
				+ 0, null, null, null, (KEY_EVENT_START_TIME + " ASC"), null);
		if (tempCursor != null) {
			tempCursor.moveToFirst();
		}

		return tempCursor;
	}

	/**
	 * Returns the TalbeRa event Category list.
	 */
	public Cursor getAllEventsByCategory(long conventionId, int categoryID) {
		String conventionStr = "";
		if (conventionId != -1) {
			conventionStr = KEY_EVENT_CONVENTION_ID + "=" + conventionId + " AND ";
		}
		// Example: conventionId 3 and category 7 give "convention_id=3 AND event_category_id=7 AND
		// event_inactive=0".
		String sql = conventionStr + KEY_EVENT_CATEGORY_ID + "=" + categoryID + " AND " + KEY_EVENT_IN_ACTIVE + "=" + 0;
		Cursor tempCursor = mSqliteDB.query(true, DATABASE_TABLE_EVENTS, EVENT_PROJECTION, sql, null, null, null, (KEY_EVENT_START_TIME + " ASC"), null);
		if (tempCursor != null) {
			tempCursor.moveToFirst();
		}

		return tempCursor;
	}

	/**
	 * Returns a particular TalbeRa event data.
	 * 
	 * @return Cursor
	 * @throws SQLException
	 */
	public Cursor getEvent(long eventId) throws SQLException {
		// Unlike the list queries, this returns inactive events too. The cursor is empty rather
		// than null for an unknown id, and it holds two rows if one id was stored twice with
		// different fields.
		String sql = KEY_EVENT_ID + "=" + eventId;
		Cursor tempCursor = mSqliteDB.query(true, DATABASE_TABLE_EVENTS, EVENT_PROJECTION, sql, null, null, null, null, null);
		if (tempCursor != null) {
			tempCursor.moveToFirst();
		}
		return tempCursor;
	}

	/**
	 * Returns the TalbeRa event list by date
	 * 
	 * @param date
	 * @return Eventlist
	 */
	public Cursor getEventsByDate(long conventionId, String date) throws SQLException {
		String conventionStr = "";
		if (conventionId != -1) {
			conventionStr = KEY_EVENT_CONVENTION_ID + "=" + conventionId + " AND ";
		}
		// The date is a bound argument, so it has to equal the stored start-date text exactly.
		Cursor tempCursor = mSqliteDB.query(true, DATABASE_TABLE_EVENTS, EVENT_PROJECTION, conventionStr + KEY_EVENT_START_DATE + "=?"
				+ " AND " + KEY_EVENT_IN_ACTIVE + "=" + 0, new String[] { String.valueOf(date) }, null, null, (KEY_EVENT_START_TIME + " ASC"), null);
		if (tempCursor != null) {
			tempCursor.moveToFirst();
		}

		return tempCursor;
	}

	/**
	 * Returns the TalbeRa event list by Category
	 * 
	 * @param date
	 * @return Cursor
	 */
	public Cursor getEventByCategory(long conventionId, String date, int categoryID) throws SQLException {
		String conventionStr = "";
		if (conventionId != -1) {
			conventionStr = KEY_EVENT_CONVENTION_ID + "=" + conventionId + " AND ";
		}
		// Same filter as getEventsByDate with an added category match.
		Cursor tempCursor = mSqliteDB.query(true, DATABASE_TABLE_EVENTS, EVENT_PROJECTION, conventionStr + KEY_EVENT_START_DATE + "=?"
				+ " AND " + KEY_EVENT_CATEGORY_ID + "=" + categoryID + " AND " + KEY_EVENT_IN_ACTIVE + "=" + 0, new String[] { String.valueOf(date) },
				null, null, (KEY_EVENT_START_TIME + " ASC"), null);
		if (tempCursor != null) {
			tempCursor.moveToFirst();
		}

		return tempCursor;
	}

	/**
	 * Returns the distinct convention ids.
	 * 
	 * @return Cursor
	 */
	public Cursor getConventionID() {
		// Includes inactive events, and the cursor is not moved to its first row. A null
		// convention id comes back as a row of its own.
		return mSqliteDB.query(true, DATABASE_TABLE_EVENTS, new String[] { KEY_EVENT_CONVENTION_ID }, null, null, null, null, null, null);
	}

	/**
	 * Returns the TalbeRa event list by date and isEventAdded
	 * 
	 * @param date
	 */
	public Cursor getEventAdded(String date) {
		// Like getAllMyConEvents, this ignores convention and filters only by date, the added flag
		// and active state.
		Cursor tempCursor = mSqliteDB.query(true, DATABASE_TABLE_EVENTS, EVENT_PROJECTION, KEY_EVENT_START_DATE + "=?" + " AND "
				+ KEY_EVENT_ADDED + "=1" + " AND " + KEY_EVENT_IN_ACTIVE + "=" + 0, new String[] { String.valueOf(date) }, null, null,
				(KEY_EVENT_START_TIME + " ASC"), null);
		if (tempCursor != null) {
			tempCursor.moveToFirst();
		}

		return tempCursor;

	}

	/**
	 * Returns the distinct start dates of the active events.
	 */
	public Cursor getAllDate(long conventionId) {
		String sql;
		if (conventionId != -1) {
			sql = KEY_EVENT_CONVENTION_ID + "=" + conventionId + " AND " + KEY_EVENT_IN_ACTIVE + "=" + 0;
		} else {
			sql = KEY_EVENT_IN_ACTIVE + "=" + 0;
		}
		// Distinct over one column gives each start date once; three events on one day give one
		// row. The cursor is not moved to its first row.
		return mSqliteDB.query(true, DATABASE_TABLE_EVENTS, new String[] { KEY_EVENT_START_DATE }, sql, null, null, null,
				(KEY_EVENT_START_DATE + " ASC"), null);

	}

	/**
	 * Returns the distinct start dates of the active events in a category.
	 */
	public Cursor getAllDateByCategory(long conventionId, int categoryID) {
		String conventionStr = "";
		if (conventionId != -1) {
			conventionStr = KEY_EVENT_CONVENTION_ID + "=" + conventionId + " AND ";
		}
		// Returns the same date list as getAllDate, limited to one category.
		return mSqliteDB.query(true, DATABASE_TABLE_EVENTS, new String[] { KEY_EVENT_START_DATE }, conventionStr + KEY_EVENT_CATEGORY_ID
				+ "=" + categoryID + " AND " + KEY_EVENT_IN_ACTIVE + "=" + 0, null, null, null, (KEY_EVENT_START_DATE + " ASC"), null);
	}

	/**
	 * Returns the distinct start dates of the active events that have been
	 * added.
	 */
	public Cursor getAllMyConDate() {
		// Dates across all conventions, limited to events flagged as added.
		return mSqliteDB.query(true, DATABASE_TABLE_EVENTS, new String[] { KEY_EVENT_START_DATE }, KEY_EVENT_ADDED + "=1 AND "
				+ KEY_EVENT_IN_ACTIVE + "=" + 0, null, null, null, (KEY_EVENT_START_DATE + " ASC"), null);
	}

	/**
	 * Updates the TalbeRa event with the event's id.
	 * 
	 * @return The number of rows affected.
	 */

	public long updateEvent(EventDAO event, boolean includeReminder) {
		// event_id and calendar id are left unchanged, and the row is found through event.getID().
		ContentValues args = new ContentValues();
		args.put(KEY_EVENT_NAME, event.getName());
		args.put(KEY_EVENT_CATEGORY_ID, event.getCategoryID());
		args.put(KEY_EVENT_CATEGORY_NAME, event.getCategoryName());
		args.put(KEY_EVENT_CONVENTION_ID, event.getConventionID());
		args.put(KEY_EVENT_DESCRIPTION, event.getDescription());
		args.put(KEY_EVENT_START_DATE_UTC, event.getUTCStartTime());
		args.put(KEY_EVENT_END_DATE_UTC, event.getUTCEndTime());
		args.put(KEY_EVENT_START_DATE, event.getStartDate());
		args.put(KEY_EVENT_END_DATE, event.getEndDate());
		args.put(KEY_EVENT_START_TIME, event.getStartTime());
		args.put(KEY_EVENT_END_TIME, event.getEndTime());
		args.put(KEY_EVENT_LENGTH, event.getLength());
		args.put(KEY_EVENT_LOCATION, event.getLocation());
		// When false, the stored added flag and reminder keep their current values.
		if (includeReminder) {
			args.put(KEY_EVENT_ADDED, ((event.isEventAdded()) ? 1 : 0));
			args.put(KEY_EVENT_REMINDER, event.getReminder());
		}
		args.put(KEY_EVENT_NOTE, event.getNote());
		args.put(KEY_EVENT_COMPANY_IMAGE, event.getImageUrl());
		args.put(KEY_EVENT_IN_ACTIVE, ((event.isInActive()) ? 1 : 0));
		args.put(KEY_EVENT_UPDATED_DATE, event.getUpdatedDate());
		String whereStr = KEY_EVENT_ID + "=" + event.getID();

		// Returns the number of rows changed as a long; 0 means no row had that event_id.
		return mSqliteDB.update(DATABASE_TABLE_EVENTS, args, whereStr, null);
	}

	/**
	 * Update the event Added || event Reminder.
	 * 
	 * @param id
	 * @param isEventAdded
	 * @param reminder
	 * @return
	 */
	public boolean updateEventAdded(long id, boolean isEventAdded, int reminder, long calendarID) {
		ContentValues args = new ContentValues();
		args.put(KEY_EVENT_ADDED, ((isEventAdded) ? 1 : 0));
		args.put(KEY_EVENT_REMINDER, reminder);
		// deleteAllInactiveEvents reads this: a non-zero calendar id keeps an inactive event from
		// being deleted.
		args.put(KEY_EVENT_CALENDAR_ID, calendarID);

		return mSqliteDB.update(DATABASE_TABLE_EVENTS, args, KEY_EVENT_ID + "=" + id, null) > 0;
	}

	/**
	 * Update the event notes.
	 * 
	 * @param id
	 * @param notes
	 */
	public boolean updateEventNotes(long id, String notes) {
		ContentValues args = new ContentValues();
		args.put(KEY_EVENT_NOTE, notes);
		return mSqliteDB.update(DATABASE_TABLE_EVENTS, args, KEY_EVENT_ID + "=" + id, null) > 0;
	}

	public boolean updateEventInActive(long id, boolean isInActive) {
		ContentValues args = new ContentValues();
		// Inactive rows drop out of every list query but can still be read through getEvent until
		// deleteAllInactiveEvents removes them.
		args.put(KEY_EVENT_IN_ACTIVE, ((isInActive) ? 1 : 0));
		return mSqliteDB.update(DATABASE_TABLE_EVENTS, args, KEY_EVENT_ID + "=" + id, null) > 0;
	}

	/**
	 * insert the buzz data
	 * 
	 * @param allBuzzDAOArrayList
	 */
	public void insertBuzzData(ArrayList<AllBuzzDAO> allBuzzDAOArrayList, int type) {

		// One ContentValues is reused for every row. Each pass overwrites all of its keys, so
		// nothing carries over from the previous item.
		ContentValues contentValues = new ContentValues();

		// Rows of this type are removed first, so afterwards the table holds exactly this list for
		// the type. The inserts run without a transaction, so each row is committed on its own.
		deleteAllBuzzData(type);

		for (int i = 0; i < allBuzzDAOArrayList.size(); i++) {
			contentValues.put("title", allBuzzDAOArrayList.get(i).getTitle());
			contentValues.put("description", allBuzzDAOArrayList.get(i).getDescription());
			contentValues.put("link", allBuzzDAOArrayList.get(i).getLink());
			contentValues.put("creator_name", allBuzzDAOArrayList.get(i).getCreatorName());
			contentValues.put("thumbnail_url", allBuzzDAOArrayList.get(i).getThumbnailURL());
			contentValues.put("feed_link", allBuzzDAOArrayList.get(i).getFeedLink());
			contentValues.put("feed_id", allBuzzDAOArrayList.get(i).getFeedID());
			contentValues.put("type", type);

			contentValues.put("published_time", allBuzzDAOArrayList.get(i).getPublishedTime());

			mSqliteDB.insert(DATABASE_TABLE_BUZZ, null, contentValues);
		}

	}

	/**
	 * get buzz data
	 */
	public Cursor getBuzzData() {

		SharedPreferences sharedPreferences = mContext.getSharedPreferences("dc_comics_pref", Context.MODE_PRIVATE);
		mHashtag = sharedPreferences.getString("hash_tag_value", "");
		Logger.debug("dbadapter", "hashtah value from db :" + mHashtag);
		// Type 8 rows are returned whatever their text; other rows must contain the hashtag in
		// their title, description or creator name.
		String sqlQuery = "SELECT * FROM " + DATABASE_TABLE_BUZZ + " WHERE " + "title LIKE ?" + " OR " + "description LIKE ?"
				+ " OR " + "creator_name LIKE ?" + " OR " + "type = 8" + " ORDER BY " + "published_time DESC";
		// A doubled % acts as a wildcard just like a single one, so the hashtag may appear
		// anywhere in the text. SQLite's LIKE ignores case for ASCII letters.
		String pattern = "%%" + mHashtag + "%%";
		String[] selectionArgs = new String[] { pattern, pattern, pattern };
		Logger.info(getClass().getName(), " getBuzzData() SQL Query : " + sqlQuery);
		// The cursor is not moved to its first row.
		return mSqliteDB.rawQuery(sqlQuery, selectionArgs);
	}

	/**
	 * get buzz data
	 */
	public Cursor getBuzzData(int type) {
		String sqlQuery;
		// Type 7 combines the types 4, 5 and 6.
		if (type == Constants.BUZZ_TYPE_BLOGS) {
			sqlQuery = "SELECT * FROM " + DATABASE_TABLE_BUZZ + " WHERE " + "type=4" + " OR " + "type=5"
					+ " OR " + "type=6" + " ORDER BY " + "published_time DESC";
		} else {
			// type is an int, so the concatenation can only insert a number.
			sqlQuery = "SELECT * FROM " + DATABASE_TABLE_BUZZ + " WHERE " + "type=" + type + " ORDER BY " + "published_time DESC";
		}

		return mSqliteDB.rawQuery(sqlQuery, null);
	}

	/**
	 * delete buzz data
	 */
	public void deleteAllBuzzData() {
		// A null where clause removes every row of every type.
		mSqliteDB.delete(DATABASE_TABLE_BUZZ, null, null);
	}

	/**
	 * delete buzz data
	 */
	public void deleteAllBuzzData(int type) {
		// The type is bound as text, and the INTEGER column's affinity still makes it match.
		mSqliteDB.delete(DATABASE_TABLE_BUZZ, "type=?", new String[] { String.valueOf(type) });
	}

	public int getEventCount(int conventionId) {
		int count = 0;
		// Takes and releases the lock itself. Only convention is filtered, so inactive events are
		// counted too.
		open();
		Cursor tempCursor = mSqliteDB.rawQuery("SELECT count(*) FROM " + DATABASE_TABLE_EVENTS + " WHERE " + KEY_EVENT_CONVENTION_ID + "="
				+ conventionId, null);
		if (tempCursor != null) {
			tempCursor.moveToFirst();
			// count(*) always yields one row, so an unknown convention gives 0.
			count = tempCursor.getInt(0);
			tempCursor.close();
		}
		close();
		return count;
	}

	/***** Private Database helper class *****/

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {

			// Name of the database file that SQLiteOpenHelper opens the first time a database is
			// requested.
			super(context, "talbera.db", null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet.
			db.execSQL(CREATE_TABLE_EVENTS);
			db.execSQL(CREATE_TABLE_BUZZ);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.warn(DEBUG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			// Both tables are dropped before being recreated, so every stored event, note,
			// reminder and buzz row is lost.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_EVENTS);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BUZZ);
			onCreate(db);
		}
	}

}
