/*
 * Reads the conventions JSON that HomeActivity stored in shared preferences and builds one
 * tappable view per convention. Each view goes into the upcoming or past column according to its
 * end date. A tap first runs EventCategoryActivity's event loader for that convention. The next
 * screen is chosen only in the adapter's notifyDataSetChanged hook, once the database's event
 * count is current.
 */
package com.talbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbera.adapters.EventListAdapter;
import com.talbera.db.DBAdapter;
import com.talbera.urlimageviewhelper.UrlImageViewHelper;
import com.talbera.utils.CommonUtil;
import com.talbera.utils.Constants;
import com.talbera.utils.FontUtil;
import com.talbera.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the conventions kept by HomeActivity, upcoming ones (not yet ended) apart from past ones.
 * A convention with one event opens that event; any other opens its event categories.
 */
public class ConventionsActivity extends Activity {

	private static final String DEBUG_TAG = ConventionsActivity.class.getName();

	/** The web service's date form. */
	public static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/** How dates are shown, e.g. "Thu, Jul 18, 2030 9:00 AM". */
	public static SimpleDateFormat mDispDateFormat = new SimpleDateFormat("EEE, MMM d, yyyy h:mm a", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conventions_activity);
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		title.setText(R.string.all_conventions);
		findViewById(R.id.next_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text1)).setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		((TextView) findViewById(R.id.text2)).setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		showConventions();
	}

	private void showConventions() {
		LinearLayout upcoming = (LinearLayout) findViewById(R.id.upcoming_event_wrapper);
		LinearLayout past = (LinearLayout) findViewById(R.id.past_event_wrapper);
		// Defaults to an empty array, so before any download both columns simply stay empty.
		String conventionInfo = CommonUtil.getStringFromSharedPreference(Constants.CONVENTION_INFO_JSTR, "[]", this);
		try {
			JSONArray conventions = new JSONArray(conventionInfo);
			for (int i = 0; i < conventions.length(); i++) {
				// Each element holds its details as a JSON string, not a nested object, hence the
				// second parse; only the first entry of the active list is used.
				JSONObject convention = new JSONObject(conventions.getJSONObject(i).getString(Constants.TAG_CONVENTIONS_ACTIVE_DATA))
						.getJSONArray(Constants.TAG_CONVENTIONS_ACTIVE).getJSONObject(0);
				// The end date, not the start, picks the column, so a convention that is still
				// running counts as upcoming.
				Date end = mDateFormat.parse(convention.getString("convention_end_date"));
				(isUpcoming(end) ? upcoming : past).addView(createConventionView(convention));
			}
		} catch (JSONException e) {
			// Any JSON or date error ends the whole loop: conventions already added stay, and the
			// rest are not shown.
			Logger.error(DEBUG_TAG, "Conventions unreadable: " + e);
		} catch (ParseException e) {
			Logger.error(DEBUG_TAG, "Convention date unreadable: " + e);
		}
	}

	/** A convention is upcoming until its end date has passed. */
	static boolean isUpcoming(Date end) {
		// "Not before now" includes equality. With an end of 18:00:00.000, the convention is
		// upcoming at exactly that instant and past one millisecond later.
		return !end.before(new Date());
	}

	private View createConventionView(JSONObject convention) throws JSONException, ParseException {
		View view = getLayoutInflater().inflate(R.layout.single_convention_view, null);
		// These are final so the click listener can still read them after this method returns.
		final int conventionId = Integer.parseInt(convention.getString(Constants.EVENT_CONVENTION_ID));
		final String name = convention.getString(Constants.EVENT_CONVENTION_NAME);
		final String description = convention.getString("convention_description");
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		title.setText(name);
		TextView date = (TextView) view.findViewById(R.id.pub_date);
		date.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		// Start date parsed from the service form and shown in the display form; a ParseException
		// here propagates to showConventions and ends its loop.
		date.setText(mDispDateFormat.format(mDateFormat.parse(convention.getString("convention_start_date"))));
		TextView desc = (TextView) view.findViewById(R.id.description);
		desc.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		desc.setText(description);
		UrlImageViewHelper.setUrlDrawable((ImageView) view.findViewById(R.id.thumbnail),
				"https://events.example" + convention.getString("convention_image"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event count decides, so the convention's events are synced first (offline,
				// the stored ones count); the loader calls notifyDataSetChanged when done.
				new EventCategoryActivity.EventLoader(conventionId, new EventListAdapter(ConventionsActivity.this) {
					@Override
					public void notifyDataSetChanged() {
						Intent intent;
						// Exactly one event goes to the single-event screen, which also receives
						// the description; zero or several events go to the category list.
						if (DBAdapter.getInstance(ConventionsActivity.this).getEventCount(conventionId) == 1) {
							intent = new Intent(ConventionsActivity.this, SpecialEventDetailsActivity.class);
							intent.putExtra(Constants.conventionDesc, description);
						} else {
							intent = new Intent(ConventionsActivity.this, EventCategoryActivity.class);
						}
						// Both targets receive the convention id and name.
						intent.putExtra(Constants.conventionId, conventionId);
						intent.putExtra(Constants.conventionName, name);
						startActivity(intent);
					}
				}, ConventionsActivity.this).execute();
			}
		});
		return view;
	}
}
