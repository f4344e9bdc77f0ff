/*
 * Shows a convention's event category buttons and a searchable event list grouped by date.
 * onCreate builds the header, search bar, category buttons and list, then starts EventLoader.
 * EventLoader posts to the web service in the background and passes any response to the parser. It
 * then saves the newest updated date so the next request can send it. Typing into the search bar
 * hides the categories, reloads every event from the database into the adapter and filters it. A
 * category button opens EventsActivity, and the isClicked flag lets only one click through until
 * it is reset.
 */
package com.talbera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talbera.adapters.EventListAdapter;
import com.talbera.connection.HTTPConnection;
import com.talbera.dao.EventDAO;
import com.talbera.db.DBAdapter;
import com.talbera.parsers.EventJSONParser;
import com.talbera.utils.CommonUtil;
import com.talbera.utils.Constants;
import com.talbera.utils.FontUtil;
import com.talbera.utils.Logger;
import com.talbera.utils.NetworkUtil;
import com.talbera.utils.SearchEditText;
import com.flurry.android.FlurryAgent;
import com.google.ads.doubleclick.DfpAdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EventCategoryActivity extends Activity implements
		View.OnClickListener {
	private static final String DEBUG_TAG = EventCategoryActivity.class
			.getName();
	private Button mNextBtn, mCancel;
	private TextView mTitle;
	private SearchEditText mSearchBar;
	private RelativeLayout mCategory, mEventLayout;
	private ImageButton mViewAll, mPanels, mTalentSign, mInBooth, mOffSite;
	private ListView mEventList;
	private EventListAdapter mEventAdapter;
	private ScrollView mEventCategory;
	/**
	 * Set by the first click in onClick and checked before any click is handled, including the
	 * cancel button; cleared in onRestart, when the search text becomes empty, and in onDestroy.
	 */
	private boolean isClicked;
	/**
	 * Stays -1 when the launching intent has no "conventionId" extra; used as the database query
	 * key and widened to long for EventLoader.
	 */
	int mConventionId = -1;
	private String mConventionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_category_activity);
		mConventionId = getIntent().getIntExtra("conventionId", -1);
		mConventionName = getIntent().getStringExtra("conventionName");
		createHeader();
		createSearchBar();
		createCategory();
		createEventList();
		// Runs after createEventList because the loader needs the adapter; the loader only
		// notifies the adapter and never adds items, so list rows come from getAllEvents.
		new EventLoader(mConventionId, mEventAdapter, this).execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Stops the search bar from holding focus when the screen becomes visible again.
		mSearchBar.clearFocus();
		DfpAdView mAdView = (DfpAdView) findViewById(R.id.onlineAdView);

		ImageView mOfflineAdView = (ImageView) findViewById(R.id.offlineAdView);

		// Connectivity is checked on every start, so returning to the screen can switch between
		// the online and offline ad views.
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

		mNextBtn = null;
		mCancel = null;
		mTitle = null;
		mSearchBar = null;
		mViewAll = null;
		mPanels = null;
		mEventList = null;
		mEventAdapter = null;
		mTalentSign = null;
		mInBooth = null;
		mOffSite = null;
		mEventLayout = null;
		mEventCategory = null;
		mCategory = null;
		isClicked = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// With a search active, the list is rebuilt from the database so changes made in
		// EventsActivity show up. Setting the same text again re-runs the watcher: for "pan" it
		// reports start 0, before 3 and count 3, so only the filter step runs.
		if (mSearchBar.getText().toString().length() > 0) {
			mEventAdapter.clear();
			getAllEvents();
			mEventAdapter.notifyDataSetChanged();
			mSearchBar.setText(mSearchBar.getText().toString());
		}
		isClicked = false;
	}

	private void createHeader() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		mTitle.setText(this.getResources().getString(R.string.events));
		mNextBtn = (Button) findViewById(R.id.next_btn);
		mNextBtn.setVisibility(View.GONE);
	}

	private void createSearchBar() {
		mSearchBar = (SearchEditText) findViewById(R.id.search);
		mSearchBar.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		mSearchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only changes at the start of the text switch views. Typing "p" into an empty
				// field gives start 0, before 0 and length 1, which loads events and shows the
				// list. Deleting the last character gives start 0, before 1 and count 0, which
				// shows the categories and clears isClicked.
				if (start == 0) {
					if (before == 0 && s.length() > 0) {
						mEventAdapter.clear();
						getAllEvents();
						mEventAdapter.notifyDataSetChanged();
						mEventCategory.setVisibility(View.GONE);
						mEventLayout.setVisibility(View.VISIBLE);
					} else if (count == 0) {
						mEventCategory.setVisibility(View.VISIBLE);
						mEventLayout.setVisibility(View.GONE);
						isClicked = false;
					}
				}
				// Runs on every change, including an empty string, so the adapter's filtered view
				// always matches the field.
				mEventAdapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mSearchBar.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Logger.debug(DEBUG_TAG, "Keycode: " + keyCode);
				// Enter is acted on only on key release: it hides the keyboard and consumes the
				// event. All other keys return false so the field still receives them.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
					mSearchBar.clearFocus();
					return true;
				}

				return false;
			}
		});

		mCancel = (Button) findViewById(R.id.search_cancel);
		mCancel.setOnClickListener(this);
	}

	private void createCategory() {
		mCategory = (RelativeLayout) findViewById(R.id.event_category);
		mEventCategory = (ScrollView) findViewById(R.id.scroll_view_category);

		mViewAll = (ImageButton) findViewById(R.id.view_all);
		mViewAll.setOnClickListener(this);

		mPanels = (ImageButton) findViewById(R.id.panels);
		mPanels.setOnClickListener(this);

		mTalentSign = (ImageButton) findViewById(R.id.talent_signing);
		mTalentSign.setOnClickListener(this);

		mInBooth = (ImageButton) findViewById(R.id.in_booth);
		mInBooth.setOnClickListener(this);

		mOffSite = (ImageButton) findViewById(R.id.off_site);
		mOffSite.setOnClickListener(this);
	}

	private void createEventList() {
		mEventList = (ListView) findViewById(R.id.event_list);
		// Built with the view-all category constant, so this list is not tied to one category.
		mEventAdapter = new EventListAdapter(this, R.layout.event_list_item, Constants.CATEGORY_VIEW_ALL);
		mEventList.setAdapter(mEventAdapter);
		TextView emptyView = (TextView) findViewById(R.id.empty_view);
		emptyView.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		// The ListView shows this view instead of rows whenever the adapter has no items.
		mEventList.setEmptyView(emptyView);

		mEventLayout = (RelativeLayout) findViewById(R.id.event_list2);
		// Starts hidden; the text watcher shows it once search text appears.
		mEventLayout.setVisibility(View.GONE);
	}

	private void getAllEvents() {
		// Callers clear the adapter before this and notify it afterwards; the query returns the
		// convention's events ordered by date, which the header grouping in addEventsToAdapter
		// depends on.
		DBAdapter mDBAdapter = DBAdapter.getInstance(this);
		mDBAdapter.open();

		Cursor cursor = mDBAdapter.getAllEventsSortedByDate(mConventionId);
		Logger.info(DEBUG_TAG, "Events length : " + cursor.getCount());
		mDBAdapter.close();
		addEventsToAdapter(cursor);
		cursor.close();
	}

	private void addEventsToAdapter(Cursor c) {
		Logger.info(DEBUG_TAG, "addEventsToAdapter() start, Adapter Count: "
				+ mEventAdapter.getCount());
		// A null or empty cursor adds nothing. Because rows arrive sorted, a date header row is
		// added whenever a row's start date differs from the previous row's. For dates A, A, B
		// this gives header A, event, event, header B, event, so five items from three rows.
		if ((c != null) && c.moveToFirst()) {
			EventDAO event = null;
			String previousDate = "", currentDate;
			do {
				currentDate = c.getString(c
						.getColumnIndex("event_start_date"));
				if (!previousDate.equals(currentDate)) {
					// date header row
					event = new EventDAO();
					event.setRowType(Constants.ROW_TYPE_DATE);
					event.setStartDate(currentDate);
					mEventAdapter.addItem(event);
					previousDate = currentDate;
				}
				event = new EventDAO();
				event.setID(c.getLong(c.getColumnIndex("event_id")));
				event.setName(c.getString(c
						.getColumnIndex("event_name")));
				event.setDescription(c.getString(
						c.getColumnIndex("event_description"))
						.replace("~", "\n"));
				event.setStartDate(c.getString(c
						.getColumnIndex("event_start_date")));
				event.setStartTime(c.getString(c
						.getColumnIndex("event_start_time")));
				event.setEndDate(c.getString(c
						.getColumnIndex("event_end_date")));
				event.setEndTime(c.getString(c
						.getColumnIndex("event_end_time")));
				// The flag is stored as an integer, and only the value 1 counts as added.
				event.setEventAdded(c.getInt(c
						.getColumnIndex("has_event_added")) == 1 ? true
						: false);
				event.setReminder(c.getInt(c
						.getColumnIndex("event_reminder")));
				event.setCalendarID(c.getLong(c
						.getColumnIndex("event_calendar_id")));
				event.setLocation(c.getString(c
						.getColumnIndex("event_location")));
				event.setNote(c.getString(c.getColumnIndex("event_note")));
				event.setImageUrl(c.getString(c
						.getColumnIndex("company_image")));
				event.setUTCStartTime(c.getString(c
						.getColumnIndex("event_start_date_utc")));
				event.setUTCEndTime(c.getString(c
						.getColumnIndex("event_end_date_utc")));
				// event row
				event.setRowType(Constants.ROW_TYPE_EVENTS);
				mEventAdapter.addItem(event);
			} while (c.moveToNext());
			c.close();
		}
		Logger.info(DEBUG_TAG, "addEventsToAdapter() end, Adapter Count: "
				+ mEventAdapter.getCount());
	}

	@Override
	public void onClick(View v) {

		// Every category button shares this intent, so EventsActivity always receives the
		// convention id and name along with a category.
		Intent intent = new Intent(this, EventsActivity.class);
		intent.putExtra("conventionId", mConventionId);
		intent.putExtra("conventionName", mConventionName);

		// Each category case logs its own Flurry event and passes its category constant. Cancel
		// only clears the search text. When the field had text, the watcher sees start 0 and count
		// 0, shows the categories again and resets isClicked.
		if (!isClicked) {
			isClicked = true;
			switch (v.getId()) {
			case R.id.view_all:
				FlurryAgent.logEvent(getString(R.string.flurry_view_all));
				intent.putExtra("category", Constants.CATEGORY_VIEW_ALL);
				startActivity(intent);
				break;
			case R.id.panels:
				FlurryAgent.logEvent(getString(R.string.flurry_panels));
				intent.putExtra("category", Constants.CATEGORY_PANELS);
				startActivity(intent);
				break;
			case R.id.talent_signing:
				FlurryAgent
						.logEvent(getString(R.string.flurry_talent_signing));
				intent.putExtra("category", Constants.CATEGORY_TALENT_SIGNING);
				startActivity(intent);
				break;
			case R.id.in_booth:
				FlurryAgent.logEvent(getString(R.string.flurry_inbooth));
				intent.putExtra("category", Constants.CATEGORY_IN_BOOTH);
				startActivity(intent);
				break;
			case R.id.off_site:
				FlurryAgent.logEvent(getString(R.string.flurry_offsite));
				intent.putExtra("category", Constants.CATEGORY_OFF_SITE);
				startActivity(intent);
				break;
			case R.id.search_cancel:
				mSearchBar.setText("");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Static, so it holds its own references to the context, adapter and convention id instead of
	 * the activity's fields.
	 */
	public static class EventLoader extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress;
		int mTotalEventNumber = 0;
		private HTTPConnection mHttpConnection;
		private EventJSONParser mEventJSONParser;
		private SharedPreferences prefs;
		private Context mContext = null;
		long mConventionId = 0l;
		EventListAdapter mEventAdapter = null;

		public EventLoader(long conventionId, EventListAdapter eventAdapter,
				Context ctx) {
			mConventionId = conventionId;
			mContext = ctx;
			mEventAdapter = eventAdapter;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and not cancelable, so the user waits until
			// onPostExecute dismisses it.
			progress = ProgressDialog.show(mContext,
					mContext.getResources().getString(R.string.loading),
					mContext.getResources().getString(R.string.please_wait_),
					true, false);
			mHttpConnection = new HTTPConnection();
			mEventJSONParser = new EventJSONParser(mConventionId, mContext);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With no network nothing is fetched, but onPostExecute still notifies the adapter and
			// dismisses the dialog.
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				String response;
				String postParams = "";
				// The key is kept per convention, so each convention keeps its own last updated
				// date.
				String key = "event_updated_date_" + mConventionId;
				String lastUpdatedDate = CommonUtil
						.getStringFromSharedPreference(key, null, mContext);

				try {
					// The request body is a form-encoded string such as
					// format=json&method=getAllEventByConventionID&convention_id=5. When a
					// previous load saved a date, lastUpdatedDate is inserted before convention_id
					// exactly as stored.
					postParams = "format="
							+ URLEncoder.encode("json", "UTF-8")
							+ "&method="
							+ URLEncoder.encode(
									"getAllEventByConventionID",
									"UTF-8");

					if (lastUpdatedDate != null) {
						Logger.info(DEBUG_TAG, "LastUpdatedDate : "
								+ lastUpdatedDate);
						postParams = postParams
								+ "&lastUpdatedDate="
								+ lastUpdatedDate;
					}

					postParams = postParams + "&convention_id=" + mConventionId;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				response = mHttpConnection.executePostRequest(
						"https://api.example/WS/WSHandler.php", postParams).trim();

				Logger.debug(DEBUG_TAG, "response : " + response);

				// The parser receives the response only when it has content; otherwise the stored
				// date is left unchanged.
				if ((response != null) && (response.length() > 0)) {
					mEventJSONParser.parseEventJSONFeed(response);

					DBAdapter dbAdapter = DBAdapter.getInstance(mContext);
					Cursor cursor = null;

					try {
						dbAdapter.open();
						// Reads the largest event_updated_date for this convention after parsing
						// and saves it under the same key. The next load then sends it as
						// lastUpdatedDate; an empty or null value is not saved.
						cursor = dbAdapter.getMaxInColumn(
								"event_updated_date", mConventionId);

						String maxTime = "";

						if ((cursor != null) && (cursor.moveToFirst())) {
							Logger.debug(DEBUG_TAG,
									"Column Name:" + cursor.getColumnName(0));
							maxTime = cursor.getString(cursor
									.getColumnIndex(cursor.getColumnName(0)));
						}

						Logger.debug(DEBUG_TAG, "maxTime: " + maxTime);

						if ((maxTime != null) && (maxTime.length() > 0)) {
							CommonUtil.setStringSharedPreference(key, maxTime,
									mContext);
						}
					} finally {
						// Both the adapter and the cursor are closed here, and any exception while
						// closing is ignored.
						try {
							dbAdapter.close();
							cursor.close();
						} catch (Exception e) {

						}
					}
				}
			}
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the background work, refreshes the list, closes the
			// dialog and drops the connection and parser references.
			mEventAdapter.notifyDataSetChanged();
			progress.dismiss();
			progress = null;
			mHttpConnection = null;
			mEventJSONParser = null;
		}
	}
}
