/*
 * Shows one event's details for a convention and lets the user add it to or remove it from MyCon,
 * keeping the device calendar and the local database in step. onCreate reads the convention id,
 * name and description from the intent and starts EventCategoryActivity.EventLoader with a
 * MyEventListAdapter. That adapter's notifyDataSetChanged calls setUpEventDetails, which loads
 * mEvent from DBAdapter and fills the views. The header button either opens the alert-time dialog
 * leading to addCalendarEvent or a confirm dialog leading to removeCalendarEvent. Both write the
 * calendar provider first, then DBAdapter, then refresh the button label, and they share mEvent,
 * mDialog and mUpdateNotes.
 */
package com.talbera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.Html;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbera.adapters.EventListAdapter;
import com.talbera.dao.EventDAO;
import com.talbera.db.DBAdapter;
import com.talbera.urlimageviewhelper.UrlImageViewHelper;
import com.talbera.utils.DateFormatter;
import com.talbera.utils.FontUtil;
import com.talbera.utils.HTMLEntities;
import com.talbera.utils.Logger;

public class SpecialEventDetailsActivity extends Activity{

	private final static String DEBUG_TAG = SpecialEventDetailsActivity.class.getName();
	private int mConventionId;
	private String mConventionName;
	private String mConventionDesc = "";
	/**
	 * Stays null until setUpEventDetails finds a row, and every dialog and result handler
	 * dereferences it; the button that leads to them is made visible only once it is set.
	 */
	private EventDAO mEvent;
	private MyEventListAdapter mEventAdapter;
	private Button mNextBtn;
	/**
	 * onActivityResult acts only on results that carry this code together with RESULT_OK.
	 */
	private static final int REQUEST_CODE = 1;
	private TextView mDescription;
	private TextView mHeaderTitle;
	private Button mMyConBtn;
	/**
	 * The dialog currently open; dialogClicklistener ignores clicks while it is null and clears it
	 * after dismissing.
	 */
	private Dialog mDialog;
	/**
	 * Set when notes arrive for an event not yet in MyCon; the next addCalendarEvent saves those
	 * notes to the database and clears the flag.
	 */
	private boolean mUpdateNotes;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next_btn:
				// "+ " means the event is not yet in MyCon
				if (((String) ((Button) v).getText()).contains("+ ")) {
					showCustomAlertDialog();
					break;
				}
				showConfirmDialog();
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.special_event_details_activity);
		// Falls back to 0 when the intent carries no id.
		mConventionId = getIntent().getIntExtra("conventionId", 0);
		mConventionName = getIntent().getStringExtra("conventionName");
		mConventionDesc = getIntent().getStringExtra("conventionDesc");

		createHeader();

		mEventAdapter = new MyEventListAdapter(this);
		// Details are not filled in here; MyEventListAdapter turns notifyDataSetChanged into a
		// call to setUpEventDetails.
		new EventCategoryActivity.EventLoader(mConventionId, mEventAdapter, this).execute();
	}
	
	
	@Override
	protected void onDestroy() {
		Logger.info(DEBUG_TAG, "onDestroy()");
		super.onDestroy();
	}

	private void createHeader() {
		mNextBtn = (Button) findViewById(R.id.next_btn);
		// Kept hidden until an event is loaded, so the add and remove handlers cannot run while
		// mEvent is null.
		mNextBtn.setVisibility(Button.GONE);

		mHeaderTitle = (TextView)findViewById(R.id.title);
		mHeaderTitle.setText("EVENT DETAIL");
		mHeaderTitle.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
	}

	// GET DATA - LOCAL 
	private EventDAO getEventDataFromDB() {
		DBAdapter mDBAdapter = DBAdapter.getInstance(this);
		// -1 marks "no row", and it stays -1 when the cursor is empty.
		long eventId = -1;
		try {
			mDBAdapter.open();

			//-- get cursor to EVENT row ---------------
			Cursor cursor = mDBAdapter.getAllEventsSortedByDate(mConventionId);
			if (cursor!=null && cursor.moveToFirst()) {
				// Column 0 of the first row is taken as the event id.
				eventId = cursor.getLong(0);
			}
			cursor.close();

			if(eventId == -1) {
				return null;
			}

			// A second query loads the full event by that id, and the finally block closes the
			// adapter on every return path, including the early null one.
			return EventDAO.getEventDataFromCursor(mDBAdapter.getEvent(eventId));
		}finally {
			mDBAdapter.close();
		}
	}

    /**
     * Calling this method will update the MyCon button (mNextBtn) label based on current state
     */
    void updateAddReminderBttnStatus(){

        // An event not in MyCon shows the add label. An added one, with or without an alert, shows
        // the remove label.
        if(!mEvent.isEventAdded()) {
			mNextBtn.setText("+ MyCon");
        }else {
			mNextBtn.setText("- MyCon");
        }
    }

	/**
	 * When no event is found it returns early, leaving the button hidden and the views as the
	 * layout defines them.
	 */
	private void setUpEventDetails() {
		mEvent = getEventDataFromDB();
		if (mEvent == null)
			return;
		mNextBtn.setVisibility(View.VISIBLE);
		mNextBtn.setOnClickListener(onClickListener);
		updateAddReminderBttnStatus();
		
		// The image goes into an off-screen MyImageView, whose setImageDrawable copies the bitmap
		// into image1; the app icon is the placeholder, and the event's image path is appended to
		// a fixed host.
		UrlImageViewHelper.setUrlDrawable(
				new MyImageView(this),
				"https://events.example" + mEvent.getImageUrl(),
				getResources().getDrawable(R.drawable.icon_dc),
				Integer.MAX_VALUE);

		TextView eventTitle = (TextView)findViewById(R.id.title2);
		eventTitle.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		eventTitle.setText(Html.fromHtml(mEvent.getName().toUpperCase()));

		TextView tv = (TextView) findViewById(R.id.time1);
		tv.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		try {
			// Joins the start date and time and adds zero seconds, then parses with mDateFormat
			// and reformats with mDispDateFormat; if parsing fails, only a debug line is logged
			// and the label keeps its layout text.
			String timeStr = mEvent.getStartDate()+" "+mEvent.getStartTime()+":00";
			timeStr = ConventionsActivity.mDispDateFormat.format(ConventionsActivity.mDateFormat.parse(timeStr));
			tv.setText(timeStr);
		} catch (Exception ex) {
			Logger.debug(DEBUG_TAG, ex.getMessage());
		}

		tv = (TextView) findViewById(R.id.building1);
		tv.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		// The building line shows the convention description passed in the intent, not a field of
		// the event.
		tv.setText(mConventionDesc);

		tv = (TextView) findViewById(R.id.street1);
		tv.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		tv.setText(mEvent.getLocation());

		mDescription = (TextView) findViewById(R.id.event_details_description);
		mDescription.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		
		String description = mEvent.getDescription();
		// The HTMLEntities calls run innermost first: htmlSingleQuotes, then unhtmlSingleQuotes,
		// unhtmlAmpersand, unhtmlAngleBrackets and unhtmlDoubleQuotes, producing the plain text
		// set below.
		description = HTMLEntities.unhtmlDoubleQuotes(HTMLEntities.unhtmlAngleBrackets(HTMLEntities.unhtmlAmpersand(HTMLEntities.unhtmlSingleQuotes(HTMLEntities.htmlSingleQuotes(description)))));
		mDescription.setText(description);
	}

	private void setAlertImage() {
	}

	/**
	 * Builds the add dialog: ten_min, thirty_min, sixty_min and no_alert map to 10, 30, 60 and 0
	 * minutes in dialogClicklistener, and cancel only closes it. Each call replaces mDialog.
	 */
	private void showCustomAlertDialog()
	{
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.add_tomycon_dialog);		
		Button m10min = (Button)mDialog.findViewById(R.id.ten_min);
		m10min.setOnClickListener(dialogClicklistener);
		m10min.setBackgroundResource(R.drawable.button_10min_selector);
		Button m30min = (Button)mDialog.findViewById(R.id.thirty_min);
		m30min.setOnClickListener(dialogClicklistener);
		m30min.setBackgroundResource(R.drawable.button_30min_selector);
		Button m60min = (Button)mDialog.findViewById(R.id.sixty_min);
		m60min.setOnClickListener(dialogClicklistener);
		m60min.setBackgroundResource(R.drawable.button_60min_selector);
		Button mNoAlert = (Button)mDialog.findViewById(R.id.no_alert);
		mNoAlert.setOnClickListener(dialogClicklistener);
		mNoAlert.setBackgroundResource(R.drawable.button_noalert_selector);
		Button mCancel = (Button) mDialog.findViewById(R.id.cancel);
		mCancel.setOnClickListener(dialogClicklistener);
		mCancel.setBackgroundResource(R.drawable.button_cancel_selector);
		mDialog.show();

	}

	/**
	 * Builds the removal dialog; only alert_yes triggers removeCalendarEvent, and alert_no just
	 * closes it.
	 */
	private void showConfirmDialog() {

		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.remove_frommycon_dialog);
		Button ok = (Button)mDialog.findViewById(R.id.alert_yes);
		ok.setOnClickListener(dialogClicklistener);
		Button cancel = (Button)mDialog.findViewById(R.id.alert_no);
		cancel.setOnClickListener(dialogClicklistener);
		mDialog.show();
	}
	/**
	 * Serves both dialogs, so ids from either layout are dispatched here; ids with no case, such
	 * as cancel and alert_no, go straight to dismissal.
	 */
	private View.OnClickListener dialogClicklistener  = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mDialog != null) {
				switch (v.getId()) {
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
	private void addCalendarEvent(int mins) {

		DBAdapter mDBAdapter = DBAdapter.getInstance(this);
		try {
			long calID = mEvent.getCalendarID();
			ContentResolver contentResolver = getContentResolver();
			if (calID != 0) {
				Logger.info(DEBUG_TAG, "Event already present in local Calendar.");
				Cursor cursor = contentResolver.query(
						Events.CONTENT_URI,
						new String[] { Events._ID},
						Events._ID+"="+calID, null, null);
				// A stored id with no matching calendar row means the entry was removed outside
				// the app; resetting calID to 0 makes the code below insert a fresh one.
				if (cursor.getCount() == 0) {
					Logger.info(DEBUG_TAG, "Event is manually delete from loacl Calendar.");
					calID = 0;
				}
				cursor.close();
			}
			ContentValues values = new ContentValues();
			values.put(Events.CALENDAR_ID, 1);
			values.put(Events.TITLE, Html.fromHtml(mEvent.getName()).toString());
			values.put(Events.DESCRIPTION, Html.fromHtml(mEvent.getDescription()).toString());
			values.put(Events.ALL_DAY, 0);
			// Start and end are the event's UTC times converted to the local zone in milliseconds,
			// and EVENT_TIMEZONE is set to the same current zone.
			values.put(Events.DTSTART, DateFormatter.convertToLocalTimeZone(mEvent.getUTCStartTime()).toMillis(false));
			values.put(Events.DTEND, DateFormatter.convertToLocalTimeZone(mEvent.getUTCEndTime()).toMillis(false));
			values.put(Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
			values.put(Events.EVENT_LOCATION, mEvent.getLocation());
			Logger.info(DEBUG_TAG, "TimeZone: " + Time.getCurrentTimezone());
			
			if (calID == 0) {
				Uri eventUri = contentResolver.insert(Events.CONTENT_URI, values);
				// No URI means the calendar refused the event (no writable calendar 1): it stays
				// out of MyCon.
				if (eventUri == null) {
					Toast.makeText(this, R.string.oops_something_is_wrong_please_try_again_later_, Toast.LENGTH_LONG).show();
					return;
				}
				// get the event ID that is the last element in the Uri
				calID = Integer.parseInt(eventUri.getLastPathSegment());
			} else {
				Uri uri = ContentUris.withAppendedId( Events.CONTENT_URI, calID);
				contentResolver.update(uri, values, null, null);
				// Old reminders for this event are deleted before the optional new one is
				// inserted, so the event ends up with at most the reminder chosen now.
				contentResolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=" + calID, null);
			}
			Logger.info(DEBUG_TAG, "Calendar ID: " + calID);
			// add a reminder only when an alert time was chosen
			if(mins!=0) {
				ContentValues reminders = new ContentValues();
				reminders.put(Reminders.EVENT_ID, calID);
				reminders.put(Reminders.MINUTES, mins);
				reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
				// insert alarm reminder value
				contentResolver.insert(Reminders.CONTENT_URI, reminders);
			}

			// Reminder stores the chosen minutes, with 0 meaning added without an alert;
			// removeCalendarEvent uses -1 for not added.
			mEvent.setEventAdded(true);
			mEvent.setReminder(mins);
			mEvent.setCalendarID(calID);

			mDBAdapter.open();
			boolean result = mDBAdapter.updateEventAdded(mEvent.getID(), mEvent.isEventAdded(), mEvent.getReminder(), mEvent.getCalendarID());
			Logger.debug(DEBUG_TAG, "DB updated : " + result);
			// Notes entered before the event was in MyCon are written only here, once the add
			// succeeds.
			if (mUpdateNotes) {
				result = mDBAdapter.updateEventNotes(mEvent.getID(), mEvent.getNote());
				Logger.debug(DEBUG_TAG, "Event Notes updated : " + result);
				mUpdateNotes = false;
			}
			mDBAdapter.close();

            updateAddReminderBttnStatus();
			setAlertImage();
		} catch (SQLException e) {
			mDBAdapter.close();
			e.printStackTrace();
		}
	}


	@SuppressLint("NewApi")
	private void removeCalendarEvent() {
		DBAdapter mDBAdapter = DBAdapter.getInstance(this);
		try {
			long calID = mEvent.getCalendarID();
			int row;
			ContentResolver contentResolver = getContentResolver();
			row = contentResolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=" + calID, null);
			Logger.info(DEBUG_TAG, "Reminder row deleted: " + row);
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
			updateAddReminderBttnStatus();
		} catch (SQLException e) {
			mDBAdapter.close();
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			if (data.hasExtra("key_notes")) {
				String notes = data.getStringExtra("key_notes");
				// Null or unchanged notes are skipped. For an event already added, the notes are
				// saved at once; for one not yet added, non-empty notes open the add dialog and
				// wait on mUpdateNotes. Empty notes on an unadded event stay only in memory.
				if (notes != null && !notes.equals(mEvent.getNote())) {
					mEvent.setNote(notes);
					Logger.info(DEBUG_TAG, "Event Notes: " + mEvent.getNote());

					if (mEvent.isEventAdded()) {
						DBAdapter mDBAdapter = DBAdapter.getInstance(this);
						mDBAdapter.open();
						boolean result = mDBAdapter.updateEventNotes(mEvent.getID(), mEvent.getNote());
						Logger.debug(DEBUG_TAG, "Event Notes updated : " + result);
						mDBAdapter.close();
					} else if (notes.length() > 0){
						showCustomAlertDialog();
						mUpdateNotes = true;
					}
				}
			}
		}
	}

	/**
	 * Never shown itself: it receives the downloaded drawable and, 100 ms later, copies the bitmap
	 * into image1 and sizes it. A null drawable is ignored, and the cast expects a BitmapDrawable.
	 */
	class MyImageView extends ImageView {

		public MyImageView(android.content.Context context,
				AttributeSet attrs,
				int defStyle)
		{
			super(context, attrs, defStyle);
		}

		public MyImageView(android.content.Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		public MyImageView(android.content.Context context)
		{
			super(context);
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable == null)
				return;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					ImageView iv = (ImageView) SpecialEventDetailsActivity.this.findViewById(R.id.image1);
					Bitmap bitMap = bitmapDrawable.getBitmap();
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
					// w is the shorter screen side, so sizing matches in both orientations. Width
					// is w minus two margins, and height is the smaller of a 16:9 height of w and
					// the bitmap's aspect applied to that width. Example: w 720 and margin 16 give
					// width 688; a 400x300 bitmap gives min(405, 516) = 405.
					int w = getResources().getDisplayMetrics().widthPixels;
					if (w > getResources().getDisplayMetrics().heightPixels)
						w = getResources().getDisplayMetrics().heightPixels;
					lp.width = w - (getResources().getDimensionPixelSize(R.dimen.activity_margin) * 2);
					lp.height = Math.min((w * 9) / 16, (lp.width * bitMap.getHeight()) / bitMap.getWidth());
					if (bitMap != null)
					{
						iv.setImageBitmap(bitMap);
						iv.setLayoutParams(lp);
					}
				}
			}, 100 /* Delay in ms */);
		}
	}

	/**
	 * Serves only as a completion hook: notifyDataSetChanged never calls super and just runs
	 * setUpEventDetails.
	 */
	class MyEventListAdapter extends EventListAdapter {

		public MyEventListAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public void notifyDataSetChanged() {
			setUpEventDetails();
		}
	}
}
