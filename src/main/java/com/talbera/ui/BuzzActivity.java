/*
 * Builds the screen once in onCreate, then switches feeds by giving the list view a new
 * BuzzListAdapter for a buzz type. The header gallery and the All button both go through
 * showFeeds, so feed selection happens in one place. The list starts on all feeds.
 */
package com.talbera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.talbera.adapters.BuzzHeaderAdapter;
import com.talbera.adapters.BuzzListAdapter;
import com.talbera.utils.Constants;
import com.talbera.utils.FontUtil;

/**
 * The social buzz: all feeds at first (filtered by the convention's hash tag, CAFC always shown),
 * or one source picked in the header gallery. The header button goes back to all feeds.
 */
public class BuzzActivity extends Activity {

	/** Buzz type of each header image, in BuzzHeaderAdapter's order. */
	private static final int[] HEADER_TYPES = { Constants.BUZZ_TYPE_FACEBOOK, Constants.BUZZ_TYPE_BLOGS,
			Constants.BUZZ_TYPE_CAFC_YOUTUBE, Constants.BUZZ_TYPE_YOUTUBE, Constants.BUZZ_TYPE_TWITTER };

	/**
	 * Kept so showFeeds can swap adapters after onCreate.
	 */
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzz_activity);
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		title.setText(R.string.buzz);
		Button allFeeds = (Button) findViewById(R.id.next_btn);
		allFeeds.setText(R.string.all);
		allFeeds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFeeds(Constants.BUZZ_TYPE_ALL);
			}
		});

		mListView = (ListView) findViewById(R.id.listView);
		TextView emptyView = (TextView) findViewById(R.id.emptyView);
		emptyView.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		// The list view shows this view in its place whenever the current adapter reports no
		// items.
		mListView.setEmptyView(emptyView);

		Gallery header = (Gallery) findViewById(R.id.buzz_header_gallery);
		header.setAdapter(new BuzzHeaderAdapter(this));
		header.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The modulo keeps the index inside HEADER_TYPES even if the gallery reports a
				// position past its end. For example, position 7 maps to 7 % 5 = 2, the CAFC
				// YouTube type. Positions 0 to 4 map to themselves.
				showFeeds(HEADER_TYPES[position % HEADER_TYPES.length]);
			}
		});
		showFeeds(Constants.BUZZ_TYPE_ALL);
	}

	private void showFeeds(int buzzType) {
		// A new adapter for each switch, not a refill of the old one, so the previous type's rows
		// are dropped at once.
		mListView.setAdapter(new BuzzListAdapter(this, buzzType));
	}
}
