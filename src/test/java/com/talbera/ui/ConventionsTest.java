/*
 * Tests the conventions screen. HomeTest.loadHome reaches Home, its first image button opens
 * ConventionsActivity, and that screen splits the stored conventions into upcoming and past
 * wrappers. Tapping a row starts EventCategoryActivity, or SpecialEventDetailsActivity for a
 * one-event convention, with the convention's id, name and description as intent extras. On the
 * special event screen, the MyCon button writes an event and its reminder through the calendar
 * content provider, and removes them after a confirmation. Thumbnails and the event image appear
 * only after setup, so the helpers wait on them; this stops image loads from running on past the
 * test that started them.
 */
package com.talbera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbera.Host;
import com.talbera.utils.CommonUtil;
import com.talbera.utils.Constants;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConventionsTest {

	@Before
	public void setUp() throws Exception {
		// Every test relies on the state prepared here before any screen is built.
		Host.setUp();
	}

	private static String text(ViewGroup row, int id) {
		// The id must name a TextView inside the row; otherwise this fails with a cast or null
		// error rather than a wrong value.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Intent tap(Activity activity, ViewGroup wrapper, int row, Class<?> expected) {
		wrapper.getChildAt(row).performClick();
		// The next screen can be started after setup work finishes, so this waits until an intent
		// is queued. peekNextStartedActivity leaves the intent in place for HomeTest.next to take
		// and check against the expected class.
		Host.waitUntil("next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return HomeTest.next(activity, expected);
	}

	private static ConventionsActivity openConventions() {
		HomeActivity home = HomeTest.loadHome();
		// imageButton1 on Home is the button that opens the conventions list.
		home.findViewById(R.id.imageButton1).performClick();
		ConventionsActivity conventions = Robolectric
				.buildActivity(ConventionsActivity.class, HomeTest.next(home, ConventionsActivity.class)).setup().get();
		// Every returned screen already has all of its thumbnails.
		waitForThumbnails(conventions);
		return conventions;
	}

	private static void waitForThumbnails(ConventionsActivity conventions) {
		Host.waitUntil("thumbnails", () -> {
			// The wait ends only when every row in both wrappers has a thumbnail drawable; a
			// wrapper with no rows counts as done.
			for (int wrapper : new int[] { R.id.upcoming_event_wrapper, R.id.past_event_wrapper }) {
				ViewGroup rows = conventions.findViewById(wrapper);
				for (int i = 0; i < rows.getChildCount(); i++)
					if (((ImageView) rows.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null)
						return false;
			}
			return true;
		});
	}

	/** The kept conventions are listed by date; a tap opens categories, or the special event for a one-event convention. */
	@Test
	public void conventionTapOpensCategoriesOrSpecialEvent() {
		ConventionsActivity conventions = openConventions();
		ViewGroup upcoming = conventions.findViewById(R.id.upcoming_event_wrapper);
		ViewGroup past = conventions.findViewById(R.id.past_event_wrapper);
		// The stored data gives two upcoming conventions and one past one.
		assertEquals(2, upcoming.getChildCount());
		assertEquals(1, past.getChildCount());
		assertEquals("Winter Fan Expo", text((ViewGroup) past.getChildAt(0), R.id.title));
		// Index 1 is the convention with several events; index 0 is the one-event convention used
		// further down.
		ViewGroup metro = (ViewGroup) upcoming.getChildAt(1);
		assertEquals("Metro Comic Con", text(metro, R.id.title));
		// pub_date shows the start in weekday, month, day, year and 12-hour time form.
		assertEquals("Thu, Jul 18, 2030 9:00 AM", text(metro, R.id.pub_date));
		assertEquals("The big summer show: panels, signings, booth events and parties.", text(metro, R.id.description));

		// A convention with several events leads to the category screen, carrying id 1 and the
		// convention's name.
		Intent categories = tap(conventions, upcoming, 1, EventCategoryActivity.class);
		assertEquals(1, categories.getIntExtra(Constants.conventionId, 0));
		assertEquals("Metro Comic Con", categories.getStringExtra(Constants.conventionName));
		// The one-event convention skips categories and goes straight to its special event, and
		// also passes its description.
		Intent special = tap(conventions, upcoming, 0, SpecialEventDetailsActivity.class);
		assertEquals(2, special.getIntExtra(Constants.conventionId, 0));
		assertEquals("Harbor Con", special.getStringExtra(Constants.conventionName));
		assertEquals("Three days of panels and signings by the harbor.", special.getStringExtra(Constants.conventionDesc));
	}

	/** Rule: a convention stays upcoming until its end date has passed. */
	@Test
	public void conventionIsUpcomingUntilItEnds() {
		// Matches the date format of the convention JSON. Locale.US keeps the digits and field
		// names fixed whatever the device locale is.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long now = System.currentTimeMillis();
		// Template for one stored convention object: %d fills the id and the name suffix, and %s
		// fills the start and end dates.
		String convention = "{\"conventions_active_data\":{\"conventions_active\":[{\"convention_id\":\"%d\","
				+ "\"convention_name\":\"C%d\",\"convention_description\":\"\",\"convention_image\":\"/c.png\","
				+ "\"convention_start_date\":\"%s\",\"convention_end_date\":\"%s\"}]}}";
		// Both conventions started two days ago, since 86400000 ms is one day. C1 ended a day ago
		// and C2 ends in a day, so C2 must count as upcoming even though it has started.
		String start = format.format(new Date(now - 2 * 86400000L));
		// The preference holds a JSON array of the two objects, which the screen reads when it is
		// built.
		CommonUtil.setStringSharedPreference(Constants.CONVENTION_INFO_JSTR, "["
				+ String.format(convention, 1, 1, start, format.format(new Date(now - 86400000L))) + ","
				+ String.format(convention, 2, 2, start, format.format(new Date(now + 86400000L))) + "]",
				org.robolectric.RuntimeEnvironment.getApplication());
		ConventionsActivity conventions = Robolectric.buildActivity(ConventionsActivity.class).setup().get();
		ViewGroup upcoming = conventions.findViewById(R.id.upcoming_event_wrapper);
		ViewGroup past = conventions.findViewById(R.id.past_event_wrapper);
		assertEquals("C2", text((ViewGroup) upcoming.getChildAt(0), R.id.title));
		assertEquals("C1", text((ViewGroup) past.getChildAt(0), R.id.title));
		assertEquals(1, upcoming.getChildCount());
		assertEquals(1, past.getChildCount());
		// Waits for the thumbnails so that their loads finish inside this test.
		waitForThumbnails(conventions);
	}

	/** The special event shows its convention's event; +MyCon adds it to the calendar (alert or none), -MyCon removes it. */
	@Test
	public void specialEventAddsAndRemovesMyCon() {
		ConventionsActivity conventions = openConventions();
		Intent intent = tap(conventions, (ViewGroup) conventions.findViewById(R.id.upcoming_event_wrapper), 0,
				SpecialEventDetailsActivity.class);
		SpecialEventDetailsActivity special = Robolectric.buildActivity(SpecialEventDetailsActivity.class, intent)
				.setup().get();
		Button myCon = special.findViewById(R.id.next_btn);
		// The button reads "+ MyCon" once the event has loaded, which marks the screen as ready.
		Host.waitUntil("event shown", () -> "+ MyCon".equals(myCon.getText().toString()));
		TextView title = special.findViewById(R.id.title2);
		// The title is shown upper-cased, while the calendar entry checked below keeps the stored
		// case.
		assertEquals("HARBOR CON OPENING PANEL", title.getText().toString());
		assertEquals("Wed, Mar 5, 2031 10:00 AM", ((TextView) special.findViewById(R.id.time1)).getText().toString());
		assertEquals("Main Stage", ((TextView) special.findViewById(R.id.street1)).getText().toString());
		ImageView image = special.findViewById(R.id.image1);
		// Each poll advances the main looper clock by 100 ms so that delayed posts run; the image
		// counts as loaded once its layout width is above zero.
		Host.waitUntil("event image", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return image.getLayoutParams().width > 0;
		});

		myCon.performClick();
		// Choosing ten minutes in the reminder dialog adds the event and flips the button to "-
		// MyCon".
		ShadowDialog.getLatestDialog().findViewById(R.id.ten_min).performClick();
		assertEquals("- MyCon", myCon.getText().toString());
		try (Cursor events = special.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] { CalendarContract.Events.TITLE }, null, null, null)) {
			// Only one calendar event is expected, so the first row's title is the one checked.
			events.moveToFirst();
			assertEquals("Harbor Con Opening Panel", events.getString(0));
		}
		try (Cursor reminders = special.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
				new String[] { CalendarContract.Reminders.MINUTES }, null, null, null)) {
			reminders.moveToFirst();
			// The reminder's minutes follow the ten-minute choice.
			assertEquals(10, reminders.getInt(0));
		}

		myCon.performClick();
		// Removing asks first; the latest dialog must be the confirmation, which has alert_yes.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(confirm.findViewById(R.id.alert_yes));
		confirm.findViewById(R.id.alert_yes).performClick();
		assertEquals("+ MyCon", myCon.getText().toString());
		try (Cursor events = special.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null,
				null)) {
			// After confirmation the calendar event is deleted, and no events are left.
			assertEquals(0, events.getCount());
		}
		myCon.performClick();
		// The no_alert choice adds the event as well, flipping the button back.
		ShadowDialog.getLatestDialog().findViewById(R.id.no_alert).performClick();
		assertEquals("- MyCon", myCon.getText().toString());
	}
}
