/*
 * Shows one category of a convention's events, one start date at a time. onCreate builds the
 * header, search bar, date bar with its popup date list, and event list, in that order. It then
 * loads the distinct event dates into mPopupAdapter and selects the one nearest today.
 * mPopupPosition is the shared index into that date list: the arrows, swipes on the date bar and
 * popup taps all move it, then call updateEventList, setDate and setArrowImage. Each query opens
 * DBAdapter, picks a query by category and closes it again; search text filters the loaded events
 * and hides the date bar while the field has text.
 */
package com.talbera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbera.ui.R;
import com.talbera.adapters.EventListAdapter;
import com.talbera.adapters.PopupListAdapter;
import com.talbera.dao.EventDAO;
import com.talbera.db.DBAdapter;
import com.talbera.utils.Constants;
import com.talbera.utils.DateFormatter;
import com.talbera.utils.FontUtil;
import com.talbera.utils.Logger;
import com.talbera.utils.NetworkUtil;
import com.talbera.utils.SearchEditText;
import com.google.ads.doubleclick.DfpAdView;

/**
 * The activity is its own click listener for the arrows, calendar image, search cancel button and
 * My Con button, all routed through onClick.
 */
public class EventsActivity extends Activity implements OnClickListener {
	private static final String DEBUG_TAG = EventsActivity.class.getName();
	private ListView mEventList;
	private ListView mDateList;
	private TextView mTitle;
	private TextView mDate;
	private Button mMyConBtn;
	private Button mCancel;
	private SearchEditText mSearchBar;
	private RelativeLayout mDateBar;
	private ImageView mCalendarImg;
	private ImageView mLeftArrow;
	private ImageView mRightArrow;
	private PopupWindow mPopupWindow;
	private EventListAdapter mEventAdapter;
	private PopupListAdapter mPopupAdapter;
	private Time mTime;
	private DBAdapter mDBAdapter;
	private LayoutInflater mInflater;
	/**
	 * One of the Constants.CATEGORY_* values from the "category" extra, defaulting to view-all; it
	 * selects the title, the date and event queries, and the empty-list text.
	 */
	private int mCategory;
	/**
	 * Index into mPopupAdapter of the date being shown; arrows and swipes keep it within 0 to
	 * count-1, and it stays 0 when there are no dates.
	 */
	private int mPopupPosition;
	/**
	 * Set to true for the length of one onClick switch and reset to false at its end.
	 */
	private boolean isClicked;
	/**
	 * Stays -1 when the intent has no "conventionId" extra; passed to every query except the My
	 * Con ones, which take no convention id.
	 */
	int mConventionId = -1;
	String mConventionName = "";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_activity);
		mCategory = getIntent().getIntExtra("category", Constants.CATEGORY_VIEW_ALL);
		Logger.info(DEBUG_TAG, "Category: " + mCategory);
		mDBAdapter = DBAdapter.getInstance(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mConventionId = getIntent().getIntExtra("conventionId", -1);
		mConventionName = getIntent().getStringExtra("conventionName");
		
		// Order matters: createCalendar creates mPopupAdapter and mDateBar and createEventList
		// creates mEventAdapter, which getAllEventDate, setArrowImage and the search watcher all
		// use.
		createHeader();
		createSearchBar();
		createCalendar();
		createEventList();
		
		getAllEventDate();
		// With no dates, no event query runs, the list stays empty so the empty view shows, the
		// date label keeps the "today" text from createCalendar, and mPopupPosition stays 0.
		if (mPopupAdapter.getCount() > 0) {
			mPopupPosition = getNearestDate();
			getEventsOnDate(mPopupAdapter.getDBDate(mPopupPosition));
			setDate(mPopupAdapter.getDBDate(mPopupPosition));
		}
		
		// Runs after the position is chosen so the arrow images reflect whether the first or last
		// date is selected.
		setArrowImage();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mSearchBar.clearFocus();
		
	    // Network availability is rechecked on each start: the online ad view shows when a network
	    // is available, otherwise the offline image replaces it.
	    final DfpAdView mAdView = (DfpAdView) findViewById(R.id.onlineAdView);
	   	ImageView mOfflineAdView = (ImageView) findViewById(R.id.offlineAdView);
	    if (NetworkUtil.isNetworkAvailable(this)) {
			mAdView.setVisibility(View.VISIBLE);
			mOfflineAdView.setVisibility(View.GONE);
		} else {
			mAdView.setVisibility(View.GONE);
			mOfflineAdView.setVisibility(View.VISIBLE);
		}			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTitle = null;
		mDate = null;
		mTime = null;
		mMyConBtn = null;
		mEventAdapter = null;
		mPopupAdapter = null;
		mCalendarImg = null;
		mDateBar = null;
		mLeftArrow = null;
		mRightArrow = null;
		mEventList = null;
		mDateList = null;
		mSearchBar = null;
		mCancel = null;
		mPopupWindow = null;
		mDBAdapter = null;
		mInflater = null;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from a stop reloads the events for the current date, but not the date list
		// itself. Setting the search text to its own value fires the TextWatcher again, reapplying
		// the filter to the freshly loaded list. Because before and count are then both non-zero,
		// the date bar's visibility is left as it was.
		if (mPopupAdapter.getCount() > 0) {
			updateEventList(mPopupAdapter.getDBDate(mPopupPosition));
			if (mSearchBar.getText().toString().length() > 0) {
			    mSearchBar.setText(mSearchBar.getText().toString());
			}
		}
	}
	
	private void createHeader() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		
		// No default case: an unmatched category leaves whatever title the layout provides.
		switch (mCategory) {
		case Constants.CATEGORY_VIEW_ALL:
			mTitle.setText(getResources().getString(R.string.events));
			break;

		case Constants.CATEGORY_PANELS:
			mTitle.setText(getResources().getString(R.string.panels));
			break;
			
		case Constants.CATEGORY_TALENT_SIGNING:
			mTitle.setText(getResources().getString(R.string.talent_signing));
			break;
			
		case Constants.CATEGORY_IN_BOOTH:
			mTitle.setText(getResources().getString(R.string.in_booth));
			break;
			
		case Constants.CATEGORY_OFF_SITE:
			mTitle.setText(getResources().getString(R.string.off_site));
			break;
			
		case Constants.CATEGORY_MY_CON:
			mTitle.setText(R.string.my_con);
			break;
		}
		
		mMyConBtn = (Button) findViewById(R.id.next_btn);
		// Clicking this button starts a new My Con instance of this activity (see onClick), so it
		// is hidden when this screen is already in that category.
		if (mCategory == Constants.CATEGORY_MY_CON) {
			mMyConBtn.setVisibility(View.GONE);
		}
		mMyConBtn.setOnClickListener(this);
		mMyConBtn.setBackgroundResource(R.drawable.button_mycon_selector);
	}
	
	private void createSearchBar() {
		mSearchBar = (SearchEditText) findViewById(R.id.search);
		mSearchBar.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		mSearchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.info(DEBUG_TAG, "string: " + s + " start: " + start + " : before: " + before + " : count: " + count);
				// Only edits at index 0 change the date bar. Typing the first character into an
				// empty field (before 0, length 1) hides it. Deleting the last character (before
				// 1, count 0) or clearing the field with the cancel button shows it again.
				// Replacing all text with new text (before and count both positive) leaves it
				// unchanged.
				if (start == 0) {
					if (before == 0 && s.length() > 0) {
						mDateBar.setVisibility(View.GONE);
					} else if (count == 0) {
						mDateBar.setVisibility(View.VISIBLE);
					}
				} 
				// The full current text goes to the event adapter's filter on every change,
				// including after the field is cleared.
				mEventAdapter.getFilter().filter(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// An Enter key-up hides the soft keyboard and consumes the event; every other key event,
		// including Enter key-down, returns false and is passed on.
		mSearchBar.setOnKeyListener(new OnKeyListener() {				
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-up event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_UP) &&
				    (keyCode == KeyEvent.KEYCODE_ENTER)) {
				  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				  imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
				  return true;
				} 
				return false;
			}		
		});		
		// The cancel button empties the field in onClick, which triggers the watcher above and so
		// shows the date bar again.
		mCancel = (Button) findViewById(R.id.search_cancel);
		mCancel.setOnClickListener(this);
		
	}
	
	// Creates the Calendar header
	@SuppressWarnings("deprecation")
	private void createCalendar() {
		mDateBar = (RelativeLayout)findViewById(R.id.date_bar);
		mCalendarImg = (ImageView) findViewById(R.id.calendar_img);
		mCalendarImg.setOnClickListener(this);
		
		mDate = (TextView) findViewById(R.id.calendar_date);
		mDate.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		// onDown in SwipeDetector returns true, so the detector keeps receiving the rest of each
		// touch on the date bar and can recognise flings.
		final GestureDetector gestureDetector = new GestureDetector(this, new SwipeDetector());
		mDateBar.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	            
	            return gestureDetector.onTouchEvent(event);
			}
		});
		
		// Holds the current time in the device time zone; it is set once here, and getNearestDate
		// builds today's date string from it.
		mTime = new Time(Time.getCurrentTimezone());
		mTime.set(System.currentTimeMillis());
		Logger.debug(DEBUG_TAG, "Day : " + mTime.monthDay + " Month : " + mTime.month + " Weekday : " + mTime.weekDay + " Year : " + mTime.year + "SelectedDay : " + mTime);
		// The label reads "today" until onCreate or reloadMyconEvents selects a real date through
		// setDate.
		mDate.setText(Constants.DAY_OF_WEEK[Constants.DATE_TODAY]);
		
		mLeftArrow = (ImageView) findViewById(R.id.left_arrow);
		mLeftArrow.setOnClickListener(this);
		mRightArrow = (ImageView) findViewById(R.id.right_arrow);
		mRightArrow.setOnClickListener(this);
		View popupView = mInflater.inflate(R.layout.popup_list, null);
		
		mPopupAdapter = new PopupListAdapter(this, R.layout.popup_list_item);
		
		mDateList = (ListView) popupView.findViewById(R.id.date_list);
		// Tapping the date already shown only dismisses the popup. mPopupPosition must be updated
		// before setDate, because setDate reads its label from the popup item at that position.
		mDateList.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mPopupPosition != position) {
				    updateEventList(mPopupAdapter.getDBDate(position));
				    mPopupPosition = position;
				    setArrowImage();
					setDate(mPopupAdapter.getDBDate(position));
				}
				mPopupWindow.dismiss();
			}			
		});
		mDateList.setAdapter(mPopupAdapter);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The popup spans the full width and one fifth of the screen height; for example, a
		// 1920-pixel-high display gives a 384-pixel popup.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, metrics.heightPixels / 5);
		mPopupWindow.setAnimationStyle(R.style.popup_anim);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		// A touch outside the popup dismisses it and is consumed; every other touch returns false
		// and reaches the date list.
		mPopupWindow.setTouchInterceptor(new OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}
	
	private void createEventList() {		
		mEventList = (ListView)findViewById(R.id.event_list);
		mEventAdapter = new EventListAdapter(this, R.layout.event_list_item, mCategory);
		mEventList.setAdapter(mEventAdapter);	
		TextView emptyView = (TextView) findViewById(R.id.empty_view);
		emptyView.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		
		// Only the My Con view gets its own empty-list text, colour and top-left gravity; other
		// categories keep the layout's empty view as defined.
		if (mCategory == Constants.CATEGORY_MY_CON) {
			emptyView.setText(R.string.mycon_empty_list);
			emptyView.setTextColor(getResources().getColor(R.color.mycon_empty_color));
			emptyView.setGravity(Gravity.TOP | Gravity.LEFT);
		}		
		mEventList.setEmptyView(emptyView);
	}
	
	/**
	 * Both arrows are reset to their normal selectors, then swapped to the end-of-range images.
	 * With no dates both are swapped, and with a single date (count 1, position 0) both are as
	 * well. With three dates at position 2, only the right arrow is swapped.
	 */
	private void setArrowImage() {
		mLeftArrow.setImageResource(R.drawable.button_previous_selector);
		mRightArrow.setImageResource(R.drawable.button_next_selector);
		
		if (mPopupAdapter.getCount() == 0) {		
		    mLeftArrow.setImageResource(R.drawable.btn_previous_selected);
		    mRightArrow.setImageResource(R.drawable.btn_next_selected);
		} else {
		    if (mPopupPosition == 0) {
		    	mLeftArrow.setImageResource(R.drawable.btn_previous_selected);
		    }
		    
		    if (mPopupPosition == mPopupAdapter.getCount() - 1) {
		    	mRightArrow.setImageResource(R.drawable.btn_next_selected);
		    }
		}
	}
	
	/**
	 * When the date is not today, the label comes from the popup item at mPopupPosition, not from
	 * the argument, so callers must set mPopupPosition to the matching index first.
	 */
	private void setDate(String date) {
		if (DateFormatter.isTodaysDate(date)) {
			mDate.setText(Constants.DAY_OF_WEEK[Constants.DATE_TODAY]);
		} else {
		    mDate.setText(mPopupAdapter.getItem(mPopupPosition));
		}
	}
	
	/**
	 * Clears and refills the popup list with one entry per row's event_start_date, in the cursor's
	 * order; in the My Con case the query ignores mConventionId.
	 */
	private void getAllEventDate() {
		mPopupAdapter.clear();
		mDBAdapter.open();
		Cursor cursor = null;
		switch (mCategory) {
		case Constants.CATEGORY_VIEW_ALL:
			cursor = mDBAdapter.getAllDate(mConventionId);
			break;
			
		case Constants.CATEGORY_PANELS:
			cursor = mDBAdapter.getAllDateByCategory(mConventionId, Constants.CATEGORY_PANELS);
			break;
			
		case Constants.CATEGORY_TALENT_SIGNING:
			cursor = mDBAdapter.getAllDateByCategory(mConventionId, Constants.CATEGORY_TALENT_SIGNING);
			break;
			
		case Constants.CATEGORY_IN_BOOTH:
			cursor = mDBAdapter.getAllDateByCategory(mConventionId, Constants.CATEGORY_IN_BOOTH);
			break;
			
		case Constants.CATEGORY_OFF_SITE:
			cursor = mDBAdapter.getAllDateByCategory(mConventionId, Constants.CATEGORY_OFF_SITE);
			break;
			
		case Constants.CATEGORY_MY_CON:
			cursor = mDBAdapter.getAllMyConDate();
			break;
		}
		
		// moveToFirst returns false on an empty cursor, so no dates are added and the popup
		// adapter stays empty.
		if (cursor != null && cursor.moveToFirst()) {
			Logger.info(DEBUG_TAG, "Date length : " + cursor.getCount());
			do {
				String startDate = cursor.getString(cursor.getColumnIndex("event_start_date"));
				mPopupAdapter.addItem(startDate);
			} while (cursor.moveToNext());
		}
		cursor.close();
		mDBAdapter.close();
		mPopupAdapter.notifyDataSetChanged();				
	}
	
	/**
	 * Uses the same category switch as getAllEventDate, so the dates offered and the events listed
	 * for them come from matching queries.
	 */
	private void getEventsOnDate(String startDate) {
		mDBAdapter.open();
		Cursor cursor = null;
		switch (mCategory) {
		case Constants.CATEGORY_VIEW_ALL:
			cursor = mDBAdapter.getEventsByDate(mConventionId, startDate);
			break;
			
		case Constants.CATEGORY_PANELS:
			cursor = mDBAdapter.getEventByCategory(mConventionId, startDate, Constants.CATEGORY_PANELS);
			break;
			
		case Constants.CATEGORY_TALENT_SIGNING:
			cursor = mDBAdapter.getEventByCategory(mConventionId, startDate, Constants.CATEGORY_TALENT_SIGNING);
			break;
			
		case Constants.CATEGORY_IN_BOOTH:
			cursor = mDBAdapter.getEventByCategory(mConventionId, startDate, Constants.CATEGORY_IN_BOOTH);
			break;
			
		case Constants.CATEGORY_OFF_SITE:
			cursor = mDBAdapter.getEventByCategory(mConventionId, startDate, Constants.CATEGORY_OFF_SITE);
			break;
			
		case Constants.CATEGORY_MY_CON:
			cursor = mDBAdapter.getEventAdded(startDate);
			break;
		}
		if (cursor != null) {
			Logger.info(DEBUG_TAG, "Events length : " + cursor.getCount());
		}
		mDBAdapter.close();
		addEventsToAdapter(cursor);
		cursor.close();
	}
	
	/**
	 * Rows are grouped by start time: a time header row is inserted whenever a row's
	 * event_start_time differs from the previous row's. One header per time therefore depends on
	 * the cursor being ordered by start time. For example, times 10:00, 10:00, 11:00 give a
	 * header, two events, a header and one event (five items).
	 */
	private void addEventsToAdapter(Cursor cursor) {
		Logger.info(DEBUG_TAG, "addEventsToAdapter() start, Adapter Count: " + mEventAdapter.getCount());
		// An empty or null cursor leaves the adapter untouched here; updateEventList clears it
		// beforehand, so an empty day still shows an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			mEventAdapter.clear();
			// Starts empty, so the first row always gets a time header.
			String previousTime = "";
			do {
				String currentTime = cursor.getString(cursor.getColumnIndex("event_start_time"));
			
				if (!previousTime.equals(currentTime)) {
					// Time header row
					EventDAO event = new EventDAO();
					event.setRowType(Constants.ROW_TYPE_TIME);
					event.setStartTime(DateFormatter.get12HourFormattedTime(cursor.getString(cursor.getColumnIndex("event_start_time")), true));
					mEventAdapter.addItem(event);
					previousTime = currentTime;
				}
				EventDAO event = new EventDAO();
				event.setID(cursor.getLong(cursor.getColumnIndex("event_id")));
				event.setName(cursor.getString(cursor.getColumnIndex("event_name")));
				// A '~' in the stored description is turned into a line break for display.
				event.setDescription(cursor.getString(cursor.getColumnIndex("event_description")).replace("~", "\n"));
				Logger.debug(DEBUG_TAG, "Description: " + event.getDescription());
				event.setStartDate(cursor.getString(cursor.getColumnIndex("event_start_date")));
				event.setStartTime(cursor.getString(cursor.getColumnIndex("event_start_time")));
				event.setEndDate(cursor.getString(cursor.getColumnIndex("event_end_date")));
				event.setEndTime(cursor.getString(cursor.getColumnIndex("event_end_time")));
				// has_event_added is stored as an integer; only 1 counts as added.
				event.setEventAdded(cursor.getInt(cursor.getColumnIndex("has_event_added")) == 1);
				event.setReminder(cursor.getInt(cursor.getColumnIndex("event_reminder")));
				event.setCalendarID(cursor.getLong(cursor.getColumnIndex("event_calendar_id")));
				event.setLocation(cursor.getString(cursor.getColumnIndex("event_location")));
				event.setCategoryID(cursor.getInt(cursor.getColumnIndex("event_category_id")));
				event.setNote(cursor.getString(cursor.getColumnIndex("event_note")));
				event.setImageUrl(cursor.getString(cursor.getColumnIndex("company_image")));
				event.setUTCStartTime(cursor.getString(cursor.getColumnIndex("event_start_date_utc")));
				event.setUTCEndTime(cursor.getString(cursor.getColumnIndex("event_end_date_utc")));
				event.setRowType(Constants.ROW_TYPE_EVENTS);
				mEventAdapter.addItem(event);
			} while (cursor.moveToNext());
			mEventAdapter.notifyDataSetChanged();
			cursor.close();
		}		
		Logger.info(DEBUG_TAG, "addEventsToAdapter() end, Adapter Count: " + mEventAdapter.getCount());
	}
	
	/**
	 * Clears first because addEventsToAdapter only clears when the query returns rows.
	 */
	private void updateEventList(String date) {	
		mEventAdapter.clear();
		getEventsOnDate(date);
		mEventAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rereads the date list and re-picks the nearest date only when the number of dates has
	 * changed; otherwise it keeps the current position even if the dates themselves differ. For
	 * example, three dates at position 1 with one removed gives a count of 2, so the nearest date
	 * is recomputed. If no dates remain, the list, position, arrows and label are all reset.
	 */
	public void reloadMyconEvents() {
		int len = mPopupAdapter.getCount();
		getAllEventDate();
		if (mPopupAdapter.getCount() > 0) {
			if (len != mPopupAdapter.getCount()) {
			    mPopupPosition = getNearestDate();
				setArrowImage();
			}
			getEventsOnDate(mPopupAdapter.getDBDate(mPopupPosition));
			setDate(mPopupAdapter.getDBDate(mPopupPosition));
		} else {
			mEventAdapter.clear();
			mPopupPosition = 0;
			setArrowImage();
			mDate.setText(Constants.DAY_OF_WEEK[Constants.DATE_TODAY]);
			mEventAdapter.notifyDataSetChanged();
		}
		
	}
	
	// Index of the first date not before today, or the last date if all are earlier
	private int getNearestDate() {
		// Builds today as year-MM-dd with zero padding; Time.month is 0-based, so month 2 becomes
		// "03".
		String todaysDate = mTime.year + "-" + DateFormatter.appendWithZero((mTime.month + 1)) + "-" + DateFormatter.appendWithZero(mTime.monthDay);
		int i = 0, len = mPopupAdapter.getCount();
		for (; i < len; i++) {
			// compareTo below 1 means today sorts at or before this date. Because both strings are
			// zero-padded year-month-day, string order matches date order.
			if (todaysDate.compareTo(mPopupAdapter.getDBDate(i)) < 1) {
				break;
			}
		}
		
		// If every date is earlier than today, the loop ends with i equal to len, and min gives
		// the last index. With no dates this would return -1, so each caller first checks that the
		// count is positive.
		return Math.min(i, len - 1);	
	}	

	@Override
	public void onClick(View v) {
		if (!isClicked) {
			isClicked = true;
			switch (v.getId()) {
			case R.id.left_arrow:
				if (mPopupPosition > 0) {
					mPopupPosition--;
					updateEventList(mPopupAdapter.getDBDate(mPopupPosition));
					setDate(mPopupAdapter.getDBDate(mPopupPosition));
					setArrowImage();
					Logger.info(DEBUG_TAG, "Adapter Count: " + mEventAdapter.getCount());
				}
				break;
				
			case R.id.calendar_img:
				Logger.info(DEBUG_TAG, "Popup button pressed.");
				// The popup opens only when there are at least two dates to choose from.
				if (mPopupAdapter.getCount() > 1) {
					mPopupWindow.showAsDropDown(mCalendarImg, 0, 0);
				}
				break;
				
			case R.id.right_arrow:
				if (mPopupPosition < mPopupAdapter.getCount() - 1) {
					mPopupPosition++;
					updateEventList(mPopupAdapter.getDBDate(mPopupPosition));
					setDate(mPopupAdapter.getDBDate(mPopupPosition));
					setArrowImage();
					Logger.info(DEBUG_TAG, "Adapter Count: " + mEventAdapter.getCount());
				}
				break;
				
			case R.id.search_cancel:
				mSearchBar.setText("");
				break;
				
			// The new instance gets only the "category" extra, so its mConventionId is -1 and it
			// uses the My Con queries.
			case R.id.next_btn:
				Intent intent = new Intent(this, EventsActivity.class);
				intent.putExtra("category", Constants.CATEGORY_MY_CON);
				startActivity(intent);
				break;
			
			}
			isClicked = false;
		}	
	}
	
	/**
	 * Turns horizontal flings on the date bar into date steps through performSwipe.
	 */
	private class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			Logger.debug(DEBUG_TAG, "Velocity: " + velocityX);
			// A fling that travels too far vertically is rejected and not treated as a swipe.
			if (Math.abs(e1.getY() - e2.getY()) > Constants.SWIPE_MAX_OFF_PATH) {
				return false;
			}			
			
			// A finger moving right to left (start x greater than end x) far and fast enough
			// counts as SWIPE_LEFT; the opposite direction counts as SWIPE_RIGHT.
			if(e1.getX() - e2.getX() > Constants.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Constants.SWIPE_THRESHOLD_VELOCITY) {
                performSwipe(Constants.SWIPE_LEFT);
                return true;
			} else if (e2.getX() - e1.getX() > Constants.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Constants.SWIPE_THRESHOLD_VELOCITY) {
				performSwipe(Constants.SWIPE_RIGHT);
				return true;
			}
			return false;
		}	
	}
	
	// 1 = swipe left (next date), 2 = swipe right (previous date)
	private void performSwipe(int swipe) {
		// Swiping left behaves like the right arrow and swiping right like the left arrow, with
		// the same bounds checks, so the edge dates are never stepped past.
		switch (swipe) {
				    
		case Constants.SWIPE_LEFT:
			if (mPopupPosition < mPopupAdapter.getCount() - 1) {
				mPopupPosition++;
				updateEventList(mPopupAdapter.getDBDate(mPopupPosition));
				setDate(mPopupAdapter.getDBDate(mPopupPosition));
				setArrowImage();
				Logger.info(DEBUG_TAG, "Adapter Count: " + mEventAdapter.getCount());				
			}
		    break;					
		   
		case Constants.SWIPE_RIGHT:
			if (mPopupPosition > 0) {
				mPopupPosition--;
				updateEventList(mPopupAdapter.getDBDate(mPopupPosition));
				setDate(mPopupAdapter.getDBDate(mPopupPosition));
				setArrowImage();
				Logger.info(DEBUG_TAG, "Adapter Count: " + mEventAdapter.getCount());
			}
		    break;	
		}
	}
}
