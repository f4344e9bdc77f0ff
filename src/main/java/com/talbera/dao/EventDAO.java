/*
 * Holds one event's data. It is filled through setters, through the six-argument constructor, or
 * by getEventDataFromCursor, which copies the first row of a database cursor. Dates and times are
 * kept as the stored strings, with separate UTC start and end fields, and no field is derived from
 * another.
 */
package com.talbera.dao;

import android.database.Cursor;

public class EventDAO {

	private long mID;
	private String mName;
	private String mDescription;
	private String mStartDate;
	private String mEndDate;
	private String mStartTime;
	private String mEndTime;
	private String mLength;
	private String mLocation;
	private boolean mIsEventAdded;
	private String mCategoryName;
	private int mCategoryID;
	private long mConventionID;
	/**
	 * Stored as the raw int from event_reminder when loaded from a cursor.
	 */
	private int mReminder;
	private String mNote;
	private int mRowType;
	/**
	 * Read from event_calendar_id when loaded from a cursor, otherwise 0.
	 */
	private long mCalendarID;
	/**
	 * Separate from mID; neither constructor nor getEventDataFromCursor sets it, so it stays 0
	 * until setKey is called.
	 */
	private long mKey;
	private String mImageUrl;
	/**
	 * Defaults to false; only setInActive changes it.
	 */
	private boolean mInActive;
	private String mUTCStartTime;
	private String mUTCEndTime;
	private String mUpdatedDate;
	
	/**
	 * Leaves every field at its default: null strings, 0 numbers and false flags.
	 */
	public EventDAO () { }
	
	/**
	 * @param eventID
	 * @param isEventAdded
	 * @param title
	 * @param description
	 * @param time
	 * @param rowType
	 */
	public EventDAO(long eventID, boolean isEventAdded, String title, String description, String time, int rowType) {
		// Only the id, added flag, name, description, start time and row type are set; dates,
		// location, UTC times and the rest keep their defaults.
		mID = eventID;
		mIsEventAdded = isEventAdded;
		mName = title;
		mDescription = description;
		setStartTime(time);
		mRowType = rowType;
	}
	
	/**
	 * This method will extract data stored in cursor and populate DAO soley from db operation
	 * 
	 * @param cursor
	 *            : Cursor object from db query
	 * @return : EventDAO object
	 */
	public static EventDAO getEventDataFromCursor(Cursor cursor) {
		// A null or empty cursor skips the block and returns this all-default event rather than
		// null.
		EventDAO event = new EventDAO();
		// Only the first row is read, whatever the cursor's current position; the cursor is left
		// open at that row, so the caller still closes it.
		if (cursor != null && cursor.moveToFirst()) {
			// Every column name below must be present in the query's result, since each value is
			// read at the index that getColumnIndex returns.
			event.setID(cursor.getLong(cursor.getColumnIndex("event_id")));
			event.setName(cursor.getString(cursor.getColumnIndex("event_name")));
			// Stored descriptions use "~" for line breaks, so "Day 1~Day 2" becomes two lines; a
			// null description throws NullPointerException on replace.
			event.setDescription(cursor.getString(cursor.getColumnIndex("event_description")).replace("~", "\r\n"));
			event.setStartDate(cursor.getString(cursor.getColumnIndex("event_start_date")));
			event.setStartTime(cursor.getString(cursor.getColumnIndex("event_start_time")));
			event.setEndDate(cursor.getString(cursor.getColumnIndex("event_end_date")));
			event.setEndTime(cursor.getString(cursor.getColumnIndex("event_end_time")));
			// Only the value 1 marks the event as added; 0, 2 or any other value gives false.
			event.setEventAdded(cursor.getInt(cursor.getColumnIndex("has_event_added")) == 1);
			event.setReminder(cursor.getInt(cursor.getColumnIndex("event_reminder")));
			event.setCalendarID(cursor.getLong(cursor.getColumnIndex("event_calendar_id")));
			event.setLocation(cursor.getString(cursor.getColumnIndex("event_location")));
			event.setCategoryID(cursor.getInt(cursor.getColumnIndex("event_category_id")));
			event.setNote(cursor.getString(cursor.getColumnIndex("event_note")));
			// The image URL is read from the company_image column rather than from an event_
			// column.
			event.setImageUrl(cursor.getString(cursor.getColumnIndex("company_image")));
			event.setUTCStartTime(cursor.getString(cursor.getColumnIndex("event_start_date_utc")));
			event.setUTCEndTime(cursor.getString(cursor.getColumnIndex("event_end_date_utc")));
		}
		// Category name, convention ID, length, row type, key, inactive flag and updated date are
		// never read from the cursor, so they keep their defaults.
		return event;
	}

	public long getKey() {
		return mKey;
	}

	public void setKey(long mEventKey) {
		this.mKey = mEventKey;
	}

	public long getID() {
		return mID;
	}

	public void setID(long mEventID) {
		this.mID = mEventID;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mEventName) {
		this.mName = mEventName;
	}

	public int getCategoryID() {
		return mCategoryID;
	}

	public void setCategoryID(int mEventCategoryID) {
		this.mCategoryID = mEventCategoryID;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String mEventCategoryName) {
		this.mCategoryName = mEventCategoryName;
	}

	public long getConventionID() {
		return mConventionID;
	}

	public void setConventionID(long mEventConventionID) {
		this.mConventionID = mEventConventionID;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mEventDescription) {
		this.mDescription = mEventDescription;
	}

	public String getStartDate() {
		return mStartDate;
	}

	public void setStartDate(String mEventStartDate) {
		this.mStartDate = mEventStartDate;
	}

	public String getEndDate() {
		return mEndDate;
	}

	public void setEndDate(String mEventEndDate) {
		this.mEndDate = mEventEndDate;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public void setStartTime(String mEventStartTime) {
		this.mStartTime = mEventStartTime;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public void setEndTime(String mEventEndTime) {
		this.mEndTime = mEventEndTime;
	}

	public String getLength() {
		return mLength;
	}

	public void setLength(String mEventLength) {
		this.mLength = mEventLength;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String mEventLocation) {
		this.mLocation = mEventLocation;
	}

	public boolean isEventAdded() {
		return mIsEventAdded;
	}

	public void setEventAdded(boolean mIsEventAdded) {
		this.mIsEventAdded = mIsEventAdded;
	}

	public int getReminder() {
		return mReminder;
	}

	public void setReminder(int mEventReminder) {
		this.mReminder = mEventReminder;
	}

	public String getNote() {
		return mNote;
	}

	public void setNote(String mEventNote) {
		this.mNote = mEventNote;
	}

	public int getRowType() {
		return mRowType;
	}

	public void setRowType(int mRowType) {
		this.mRowType = mRowType;
	}

	public long getCalendarID() {
		return mCalendarID;
	}

	public void setCalendarID(long mEventCalendarID) {
		this.mCalendarID = mEventCalendarID;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String mEventImageUrl) {
		this.mImageUrl = mEventImageUrl;
	}

	public boolean isInActive() {
		return mInActive;
	}

	public void setInActive(boolean mInActive) {
		this.mInActive = mInActive;
	}

	public String getUTCStartTime() {
		return mUTCStartTime;
	}

	public void setUTCStartTime(String mUTCStartTime) {
		this.mUTCStartTime = mUTCStartTime;
	}

	public String getUTCEndTime() {
		return mUTCEndTime;
	}

	public void setUTCEndTime(String mUTCEndTime) {
		this.mUTCEndTime = mUTCEndTime;
	}

	public String getUpdatedDate() {
		return mUpdatedDate;
	}

	public void setUpdatedDate(String mUpdatedDate) {
		this.mUpdatedDate = mUpdatedDate;
	}

}
