/*
 * Drives the Buzz screens end to end: GetBuzzData fills the database with feed items, BuzzActivity
 * lists the stored rows, and the tests check row counts, row text, filtering by the hash tag kept
 * in shared preferences, header gallery selection, stored publish times, and the empty and offline
 * behaviour. loadedBuzz is the usual entry point. Its fetch has finished by the time the activity
 * is built, because the list is counted right after setup. row idles the main looper before
 * reading children, because a list that has just been reloaded has no child views until layout
 * runs.
 */
package com.talbera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talbera.Host;
import com.talbera.db.DBAdapter;
import com.talbera.utils.GetBuzzData;

import java.time.Instant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BuzzTest {

	/**
	 * Milliseconds subtracted from the UTC instant for the feeds stored eight hours back: 8 * 3600
	 * * 1000 = 28,800,000.
	 */
	private static final long PACIFIC = 8 * 3600 * 1000L;

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each one starts from the same prepared state.
		Host.setUp();
	}

	/** The first launch fetches the feeds (UTF-8 text kept); Home's Buzz button shows them, a row opens its link. */
	@Test
	public void firstLaunchFeedsShowOnTheBuzzScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash only moves on when its video completes, so the completion listener is called
		// directly; the intent it starts is then used to build HomeActivity.
		shadowOf(splash.<VideoView>findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		// The feed fetch started on first launch must be done before Buzz opens, otherwise the
		// list below would be read before its rows are stored.
		Host.waitUntil("feeds, then home's load", () -> HomeActivity.BannerFlag);

		home.findViewById(R.id.imageButton3).performClick();
		BuzzActivity buzz = Robolectric.buildActivity(BuzzActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		ListView list = list(buzz);
		// Nine rows, the same count the #MetroCon filter gives in the next test.
		assertEquals(9, list.getCount());
		// The escapes pin an em dash and an accented e, so this fails if the UTF-8 text is mangled
		// anywhere between parsing and display.
		assertEquals("Signing lines open at 10:30 at booth 1200 \u2014 caf\u00e9 corner #MetroCon",
				text(row(buzz, 0), R.id.description));
		row(buzz, 0).performClick();
		// A tap on the whole row opens WebViewActivity, with the row's link passed in the "link"
		// extra.
		Intent web = shadowOf(buzz).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://twitter.com/example/statuses/5001", web.getStringExtra("link"));
	}

	/** All feeds follow the kept hash tag but always keep CAFC; each header item shows one source (blogs = 4, 5, 6). */
	@Test
	public void hashTagFiltersAllFeedsAndHeaderItemsShowOneSourceEach() {
		BuzzActivity buzz = loadedBuzz();
		// Before any tag is kept, all 22 stored rows are listed.
		assertEquals(22, list(buzz).getCount());
		for (String[] tagAndCount : new String[][] { { "#MetroCon", "9" }, { "#HarborCon", "3" } }) {
			// Writes the tag straight into the preference the screen reads; next_btn then reloads
			// the list under it. The counts 9 and 3 include the rows that are kept whatever the
			// tag.
			buzz.getSharedPreferences("dc_comics_pref", Context.MODE_PRIVATE).edit()
					.putString("hash_tag_value", tagAndCount[0]).commit();
			buzz.findViewById(R.id.next_btn).performClick();
			// The tag is the assertion message, so a failure names the filter that gave the wrong
			// count.
			assertEquals(tagAndCount[0], Integer.parseInt(tagAndCount[1]), list(buzz).getCount());
		}
		// Even after the narrowest filter, the first row is still the CAFC item.
		assertEquals("CAFC", text(row(buzz, 0), R.id.title));

		// For each gallery position: the expected row count, then the first row's title and its
		// pub_date text as the list formats it.
		String[][] headers = { { "3", "DC Entertainment", "2026/12/10 07:30:00" },
				{ "9", "Ana Park", "2026/12/10 07:30:00" }, { "3", "CAFC", "2026/12/08 12:00:00" },
				{ "3", "DCEntertainmentTV", "2026/12/09 10:00:00" }, { "4", "DC Entertainment", "2026/12/10 07:30:00" } };
		Gallery gallery = buzz.findViewById(R.id.buzz_header_gallery);
		for (int i = 0; i < headers.length; i++) {
			// With a null view, position and id are both i; each position shows one source only.
			gallery.performItemClick(null, i, i);
			assertEquals(Integer.parseInt(headers[i][0]), list(buzz).getCount());
			assertEquals(headers[i][1], text(row(buzz, 0), R.id.title));
			assertEquals(headers[i][2], text(row(buzz, 0), R.id.pub_date));
		}
	}

	/** The published times each parser stores (Twitter unshifted, the others 8 hours back from UTC). */
	@Test
	public void eachFeedStoresItsPublishedTime() {
		loadedBuzz();
		// Each entry holds the buzz type, the UTC instant of its newest item, and the shift
		// subtracted before storing. For example, type 1 at 15:30Z is expected as that epoch
		// millisecond value minus 28,800,000, while type 3 subtracts 0.
		Object[][] newest = { { 1, "2026-12-10T15:30:00Z", PACIFIC }, { 3, "2026-12-10T15:30:00Z", 0L },
				{ 4, "2026-12-10T15:30:00Z", PACIFIC }, { 5, "2026-12-09T14:00:00Z", PACIFIC },
				{ 6, "2026-12-10T09:00:00Z", PACIFIC }, { 2, "2026-12-09T18:00:00Z", PACIFIC },
				{ 8, "2026-12-08T20:00:00Z", PACIFIC } };
		DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).open();
		try {
			for (Object[] feed : newest) {
				// getBuzzData's first row is taken as the newest item of that type.
				Cursor cursor = db.getBuzzData((Integer) feed[0]);
				assertTrue(cursor.moveToFirst());
				assertEquals("type " + feed[0], Instant.parse((String) feed[1]).toEpochMilli() - (Long) feed[2],
						cursor.getLong(cursor.getColumnIndex("published_time")));
				cursor.close();
			}
		} finally {
			// Closed in finally so that a failed assertion does not leave the shared adapter open
			// for the next test.
			db.close();
		}
	}

	/** No rows shows the empty view; offline, a row opens nothing and shows the info alert. */
	@Test
	public void emptyViewWithoutRowsAndInfoAlertOffline() {
		// Built without loadedBuzz, so the table is empty and only the empty view can show.
		BuzzActivity empty = Robolectric.buildActivity(BuzzActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyView).getVisibility());

		BuzzActivity buzz = loadedBuzz();
		assertEquals(View.GONE, buzz.findViewById(R.id.emptyView).getVisibility());
		// With the active network set to null, the app sees no connection.
		shadowOf((ConnectivityManager) buzz.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Only the row's arrow is tapped. Offline, no activity is started, and the latest alert
		// carries the no-internet message.
		row(buzz, 0).findViewById(R.id.arrow).performClick();
		assertNull(shadowOf(buzz).getNextStartedActivity());
		assertEquals(buzz.getString(R.string.no_internet_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static BuzzActivity loadedBuzz() {
		// Fetches all feeds into the database before the activity is built, so the list's first
		// query already finds the rows.
		new GetBuzzData().getAllBUZZDataFromServers(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(BuzzActivity.class).setup().get();
	}

	private static ListView list(BuzzActivity buzz) {
		return buzz.findViewById(R.id.listView);
	}

	private static View row(BuzzActivity buzz, int position) {
		// Idles first so that a list which has just been reloaded has laid out its child views.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = list(buzz);
		// getChildAt counts only laid-out children, so the adapter position is shifted by the
		// first visible one; a position that is not on screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
