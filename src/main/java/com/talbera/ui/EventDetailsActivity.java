/*
 * Shows one event read from the local database by the "event_id" extra and lets the user add it to
 * the device calendar with a reminder choice, or remove it. onCreate loads the EventDAO, and
 * setUpEventDetails fills the views and wires one click listener. The reminder and confirm dialogs
 * pass the user's choice through dialogClicklistener to addCalendarEvent or removeCalendarEvent.
 * Those write the calendar provider first, then copy the added flag, reminder minutes and calendar
 * row id into mEvent and the local database, then refresh the button and alert icon. Notes edited
 * in EventNotesActivity come back through onActivityResult; for an event not yet added,
 * mUpdateNotes holds them back until addCalendarEvent saves them.
 */
package com.talbera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.Html;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbera.dao.EventDAO;
import com.talbera.db.DBAdapter;
import com.talbera.urlimageviewhelper.UrlImageViewHelper;
import com.talbera.utils.DateFormatter;
import com.talbera.utils.FontUtil;
import com.talbera.utils.HTMLEntities;
import com.talbera.utils.Logger;

public class EventDetailsActivity extends Activity {

	private Button mNextBtn;
	private TextView mHeaderTitle;
	private TextView mTitle, mDate, mTime, mLocation, mDescription;
	private ImageView mAlertBtn, mIcon, mNoteBtn;
	private Button mMyConBtn;
	private Dialog mDialog;
	/**
	 * Loaded once in onCreate; its added flag, reminder, calendar id and note are changed in
	 * memory together with each database write, so the views can be refreshed from it without
	 * reloading.
	 */
	private EventDAO mEvent;
	private int mCategory;
	/**
	 * mUpdateNotes is set when notes came back for an event not yet added, so the next
	 * addCalendarEvent also saves them; isClicked is set and cleared around each onClickListener
	 * call.
	 */
	private boolean mUpdateNotes, isClicked;
	/**
	 * Matched in onActivityResult so only results from the notes screen are handled.
	 */
	private final static int REQUEST_CODE = 1;
	private final static String DEBUG_TAG = EventDetailsActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_details_activity);
		mCategory = getIntent().getIntExtra("category", 0);
		// The id falls back to 1 when the extra is missing.
		mEvent = getEventDataFromDB(getIntent().getLongExtra("event_id", 1));
		Logger.info(DEBUG_TAG, "Event Category: " + mEvent.getCategoryID());
		createHeader();
		setUpEventDetails();
	}

	@Override
	protected void onDestroy() {
		Logger.info(DEBUG_TAG, "onDestroy()");
		super.onDestroy();
		mNextBtn = null;
		mHeaderTitle = null;
		mTitle = null;
		mDate = null;
		mTime = null;
		mLocation = null;
		mDescription = null;
		mNoteBtn = null;
		mMyConBtn = null;
		// A dialog still showing is dismissed here so its window is not left attached to the
		// destroyed activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;
		mEvent = null;
		mAlertBtn = null;
		mIcon = null;
	}

	/**
	 * Hides the shared header's next button and title, which this screen does not use.
	 */
	private void createHeader() {
		mNextBtn = (Button) findViewById(R.id.next_btn);
		mNextBtn.setVisibility(View.GONE);
		mHeaderTitle = (TextView) findViewById(R.id.title);
		mHeaderTitle.setVisibility(View.GONE);
	}

	/**
	 * Opens the adapter, turns the event cursor into an EventDAO, then closes the adapter; the
	 * returned object is used after the close.
	 */
	private EventDAO getEventDataFromDB(long eventID) {
		DBAdapter mDBAdapter = DBAdapter.getInstance(this);
		mDBAdapter.open();
		EventDAO event = EventDAO.getEventDataFromCursor(mDBAdapter.getEvent(eventID));
		mDBAdapter.close();
		return event;
	}

	private void setUpEventDetails() {
		mIcon = (ImageView) findViewById(R.id.event_info_icon);
		// The image path from the event is appended to a fixed URL prefix, with icon_dc shown as
		// the placeholder drawable.
		UrlImageViewHelper.setUrlDrawable(mIcon, "https://images.example" + mEvent.getImageUrl(), getResources().getDrawable(R.drawable.icon_dc),
				Integer.MAX_VALUE);
		mTitle = (TextView) findViewById(R.id.event_info_title);
		mTitle.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		// The name is stored as HTML, so it is rendered through Html.fromHtml rather than shown as
		// raw markup.
		mTitle.setText(Html.fromHtml(mEvent.getName()));
		mDate = (TextView) findViewById(R.id.event_info_date);
		mDate.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		mDate.setText(DateFormatter.getPopupDateFormat(mEvent.getStartDate()));
		mTime = (TextView) findViewById(R.id.event_info_time);
		mTime.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		// Start and end are each formatted as 12-hour text and joined with " - ".
		mTime.setText(DateFormatter.get12HourFormattedTime(mEvent.getStartTime(), true) + " - "
				+ DateFormatter.get12HourFormattedTime(mEvent.getEndTime(), true));
		mLocation = (TextView) findViewById(R.id.event_info_location);
		mLocation.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		mLocation.setText(mEvent.getLocation());
		mDescription = (TextView) findViewById(R.id.event_details_description);
		mDescription.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		// The description then goes through the HTMLEntities calls from innermost outward:
		// htmlSingleQuotes, unhtmlSingleQuotes, unhtmlAmpersand, unhtmlAngleBrackets,
		// unhtmlDoubleQuotes.
		String description = mEvent.getDescription();
		// Decoding HTML entities in the description
		description = HTMLEntities.unhtmlDoubleQuotes(HTMLEntities.unhtmlAngleBrackets(HTMLEntities.unhtmlAmpersand(HTMLEntities
				.unhtmlSingleQuotes(HTMLEntities.htmlSingleQuotes(description)))));
		mDescription.setText(description);

		mAlertBtn = (ImageView) findViewById(R.id.event_info_alert);
		mAlertBtn.setOnClickListener(onClickListener);
		mMyConBtn = (Button) findViewById(R.id.event_details_myconbtn);
		mMyConBtn.setOnClickListener(onClickListener);
		// The button shows the remove look and the reminder icon for an added event; otherwise the
		// alert icon keeps its layout visibility.
		if (mEvent.isEventAdded()) {
			mMyConBtn.setBackgroundResource(R.drawable.button_remove_from_mycon_selector);
			setAlertImage();
		} else {
			mMyConBtn.setBackgroundResource(R.drawable.button_addto_mycon_selector);
		}
		mNoteBtn = (ImageView) findViewById(R.id.event_info_note);
		mNoteBtn.setOnClickListener(onClickListener);
	}

	/**
	 * Maps the stored reminder minutes to an icon, for example 30 to alert30 and 0 to alertnone.
	 * Any other value leaves the current image but still makes the icon visible.
	 */
	private void setAlertImage() {
		mAlertBtn.setVisibility(View.VISIBLE);
		switch (mEvent.getReminder()) {
		case 0:
			mAlertBtn.setImageResource(R.drawable.alertnone);
			break;
		case 10:
			mAlertBtn.setImageResource(R.drawable.alert10);
			break;
		case 30:
			mAlertBtn.setImageResource(R.drawable.alert30);
			break;
		case 60:
			mAlertBtn.setImageResource(R.drawable.alert60);
			break;
		}
	}

	/**
	 * The note icon opens the notes screen for a result. The alert icon opens the reminder dialog.
	 * The MyCon button asks to confirm removal for an added event and otherwise opens the reminder
	 * dialog to add it.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isClicked) {
				isClicked = true;
				switch (v.getId()) {
				case R.id.event_info_note:
					Intent intent = new Intent(EventDetailsActivity.this, EventNotesActivity.class);
					// Passes the event id so the notes screen loads the same database row.
					intent.putExtra("event_id", mEvent.getID());
					startActivityForResult(intent, REQUEST_CODE);
					break;
				case R.id.event_info_alert:
					showCustomAlertDialog();
					break;
				case R.id.event_details_myconbtn:
					if (mEvent.isEventAdded()) {
						showConfirmDialog();
					} else {
						showCustomAlertDialog();
					}
					break;
				}
				isClicked = false;
			}
		}
	};

	/**
	 * Method to show the reminder options dialog.
	 */
	private void showCustomAlertDialog() {
		// Each call replaces mDialog; the chosen button is handled in dialogClicklistener.
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.add_tomycon_dialog);
		Button m10min = (Button) mDialog.findViewById(R.id.ten_min);
		m10min.setOnClickListener(dialogClicklistener);
		m10min.setBackgroundResource(R.drawable.button_10min_selector);
		Button m30min = (Button) mDialog.findViewById(R.id.thirty_min);
		m30min.setOnClickListener(dialogClicklistener);
		m30min.setBackgroundResource(R.drawable.button_30min_selector);
		Button m60min = (Button) mDialog.findViewById(R.id.sixty_min);
		m60min.setOnClickListener(dialogClicklistener);
		m60min.setBackgroundResource(R.drawable.button_60min_selector);
		Button mNoAlert = (Button) mDialog.findViewById(R.id.no_alert);
		mNoAlert.setOnClickListener(dialogClicklistener);
		mNoAlert.setBackgroundResource(R.drawable.button_noalert_selector);
		Button mCancel = (Button) mDialog.findViewById(R.id.cancel);
		mCancel.setOnClickListener(dialogClicklistener);
		mCancel.setBackgroundResource(R.drawable.button_cancel_selector);
		mDialog.show();
	}

	/**
	 * Method to show Confirmation Dialog for removing event from calendar.
	 */
	private void showConfirmDialog() {
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.remove_frommycon_dialog);
		Button ok = (Button) mDialog.findViewById(R.id.alert_yes);
		ok.setOnClickListener(dialogClicklistener);
		Button cancel = (Button) mDialog.findViewById(R.id.alert_no);
		cancel.setOnClickListener(dialogClicklistener);
		mDialog.show();
	}

	/**
	 * Shared by both dialogs. The reminder buttons call addCalendarEvent with 10, 30, 60 or 0
	 * minutes, and alert_yes removes the event. Cancel and alert_no match no case, so they only
	 * dismiss. The null check ignores clicks once mDialog has been cleared.
	 */
	private OnClickListener dialogClicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mDialog != null) {
				int id = v.getId();
				switch (id) {
				case R.id.ten_min:
					addCalendarEvent(10);
					break;
				case R.id.thirty_min:
					addCalendarEvent(30);
					break;
				case R.id.sixty_min:
					addCalendarEvent(60);
					break;
				case R.id.no_alert:
					addCalendarEvent(0);
					break;
				case R.id.alert_yes:
					removeCalendarEvent();
					break;
				}
				mDialog.dismiss();
				mDialog = null;
			}
		}
	};

	@SuppressLint("NewApi")
	private void addCalendarEvent(int minutes) {
		DBAdapter mDBAdapter = DBAdapter.getInstance(this);
		try {
			long calID = mEvent.getCalendarID();
			ContentResolver contentResolver = getContentResolver();
			// A nonzero id is checked against the provider. If the row was deleted outside the
			// app, the query returns no rows and the id is reset to 0, so a fresh row is inserted
			// instead of updating a missing one.
			if (calID != 0) {
				Logger.info(DEBUG_TAG, "Event already present in local Calendar.");
				Cursor cursor = contentResolver.query(Events.CONTENT_URI, new String[] { "_id" }, Events._ID + "=" + calID,
						null, null);
				if (cursor.getCount() == 0) {
					Logger.info(DEBUG_TAG, "Event is manually delete from loacl Calendar.");
					calID = 0;
				}
				cursor.close();
			}
			// create Calendar event here
			ContentValues values = new ContentValues();
			values.put("calendar_id", 1);
			values.put("title", Html.fromHtml(mEvent.getName()).toString());
			values.put("description", Html.fromHtml(mEvent.getDescription()).toString());
			values.put("allDay", 0);
			// The event's UTC start and end are converted to local time and then to milliseconds,
			// and the event time zone is set to the device's current zone.
			values.put(Events.DTSTART, DateFormatter.convertToLocalTimeZone(mEvent.getUTCStartTime()).toMillis(false)); // event start Time
			values.put(Events.DTEND, DateFormatter.convertToLocalTimeZone(mEvent.getUTCEndTime()).toMillis(false)); // event end Time
			values.put(Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
			values.put(Events.EVENT_LOCATION, mEvent.getLocation());
			Logger.info(DEBUG_TAG, "TimeZone: " + Time.getCurrentTimezone());
			if (calID == 0) {
				// Insert a new event. No URI means the calendar refused it (no writable calendar
				// 1): the event stays out of MyCon.
				Uri eventUri = contentResolver.insert(Events.CONTENT_URI, values);
				if (eventUri == null) {
					Toast.makeText(this, R.string.oops_something_is_wrong_please_try_again_later_, Toast.LENGTH_LONG).show();
					return;
				}
				// The new row id is the last path segment of the URI returned by insert.
				calID = Integer.parseInt(eventUri.getLastPathSegment());
			} else {
				// Update Event
				Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, calID);
				contentResolver.update(uri, values, null, null);
				// Delete Reminder
				contentResolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=" + calID, null);
			}
			Logger.info(DEBUG_TAG, "Calendar ID: " + calID);
			// A choice of 0 inserts no reminder row, but the event is still marked added with
			// reminder 0, which setAlertImage shows as alertnone.
			if (minutes != 0) {
				ContentValues reminders = new ContentValues();
				reminders.put(Reminders.EVENT_ID, calID);
				reminders.put(Reminders.MINUTES, minutes);
				reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
				contentResolver.insert(Reminders.CONTENT_URI, reminders);
			}
			mEvent.setEventAdded(true);
			mEvent.setReminder(minutes);
			mEvent.setCalendarID(calID);
			mDBAdapter.open();
			boolean result = mDBAdapter.updateEventAdded(mEvent.getID(), mEvent.isEventAdded(), mEvent.getReminder(), mEvent.getCalendarID());
			Logger.debug(DEBUG_TAG, "DB updated : " + result);
			// Notes left pending by onActivityResult are saved through the same open adapter, and
			// the flag is cleared so they are saved only once.
			if (mUpdateNotes) {
				result = mDBAdapter.updateEventNotes(mEvent.getID(), mEvent.getNote());
				Logger.debug(DEBUG_TAG, "Event Notes updated : " + result);
				mUpdateNotes = false;
			}
			mDBAdapter.close();
			mMyConBtn.setBackgroundResource(R.drawable.button_remove_from_mycon_selector);
			setAlertImage();
		} catch (SQLException e) {
			mDBAdapter.close();
			e.printStackTrace();
		}
	}

	/**
	 * Method to remove event from calendar.
	 */
	@SuppressLint("NewApi")
	private void removeCalendarEvent() {
		DBAdapter mDBAdapter = DBAdapter.getInstance(this);
		try {
			long calID = mEvent.getCalendarID();
			ContentResolver contentResolver = getContentResolver();
			// Delete the reminder
			int row = contentResolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=" + calID, null);
			Logger.info(DEBUG_TAG, "Reminder row deleted: " + row);
			// Delete the event
			row = contentResolver.delete(Events.CONTENT_URI, Events._ID + "=" + calID, null);
			Logger.info(DEBUG_TAG, "Events row deleted: " + row);
			mEvent.setEventAdded(false);
			mEvent.setReminder(-1);
			mEvent.setCalendarID(0);
			mEvent.setNote(null);
			mDBAdapter.open();
			boolean result = mDBAdapter.updateEventAdded(mEvent.getID(), mEvent.isEventAdded(), mEvent.getReminder(), mEvent.getCalendarID());
			Logger.debug(DEBUG_TAG, "DB updated : " + result);
			result = mDBAdapter.updateEventNotes(mEvent.getID(), mEvent.getNote());
			Logger.debug(DEBUG_TAG, "Event Notes updated : " + result);
			mDBAdapter.close();
			mMyConBtn.setBackgroundResource(R.drawable.button_addto_mycon_selector);
			// The alert icon is hidden here, since -1 matches no case in setAlertImage.
			mAlertBtn.setVisibility(View.GONE);
		} catch (SQLException e) {
			mDBAdapter.close();
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// EventNotesActivity sets RESULT_OK with "key_notes" whenever it finishes, so an unchanged
		// note is filtered out below by the equals check.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			if (data.hasExtra("key_notes")) {
				String notes = data.getStringExtra("key_notes");
				// Notes modified
				if (notes != null && !notes.equals(mEvent.getNote())) {
					mEvent.setNote(notes);
					Logger.info(DEBUG_TAG, "Event Notes: " + mEvent.getNote());
					// If the event is already added to Calendar, save the
					// notes right away.
					if (mEvent.isEventAdded()) {
						DBAdapter mDBAdapter = DBAdapter.getInstance(this);
						mDBAdapter.open();
						boolean result = mDBAdapter.updateEventNotes(mEvent.getID(), mEvent.getNote());
						Logger.debug(DEBUG_TAG, "Event Notes updated : " + result);
						mDBAdapter.close();
						// Otherwise the notes are saved to DB when the user
						// adds the event to Calendar.
					} else if (notes.length() > 0) {
						// For an event not yet added with non-empty notes, the reminder dialog is
						// offered and the notes are saved only if the user then picks a reminder.
						// Empty notes for such an event stay in memory only.
						showCustomAlertDialog();
						mUpdateNotes = true;
					}
				}
			}
		}
	}
}
