/*
 * Exercises the event screens for convention 1. openConvention builds EventCategoryActivity and
 * waits for its sync dialog to close. The category buttons open EventsActivity lists, in which
 * events sit under time strips for one date at a time. Rows lead to details, notes and the MyCon
 * add and remove flow. Adding an event writes it and its reminder through the content resolver to
 * the calendar provider, so the tests check the screen, the stored EventDAO read back through
 * DBAdapter, and the calendar rows. Helpers flatten a list into one string, so a single assertion
 * covers order, strips and ids. The @After hook waits for icon loads on the AsyncTask pool to
 * drain.
 */
package com.talbera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talbera.Host;
import com.talbera.adapters.EventListAdapter;
import com.talbera.dao.EventDAO;
import com.talbera.db.DBAdapter;
import com.talbera.parsers.EventJSONParser;
import com.talbera.parsers.EventJSONParserTest;
import com.talbera.stubs.CalendarProvider;

import java.time.LocalDate;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * Application context used to reach the database, its file path and the content resolver.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void waitForIcons() {
		// The pool is a ThreadPoolExecutor, so its active count and queue are readable.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits until no icon load is running or queued, so a load started by one test cannot
		// finish during the next.
		Host.waitUntil("icon loads", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** Opens convention 1 as ConventionsActivity does, and waits for its EventLoader sync. */
	static ActivityController<EventCategoryActivity> openConvention() {
		// The extras use the keys conventionId and conventionName, so the screen loads convention
		// 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventCategoryActivity.class)
				.putExtra("conventionId", 1).putExtra("conventionName", "Metro Comic Con");
		ActivityController<EventCategoryActivity> screen = Robolectric.buildActivity(EventCategoryActivity.class, intent).setup();
		// Taken straight after setup, while the progress dialog is still the latest one; the sync
		// counts as done once that dialog is hidden.
		Dialog progress = ShadowDialog.getLatestDialog();
		Host.waitUntil("event sync", () -> !progress.isShowing());
		return screen;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the next started intent, so a second call reads the following one. The target
		// class is asserted before the activity is built through setup.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static EventsActivity openList(int button) {
		// Each call runs a fresh sync through openConvention before pressing the button.
		EventCategoryActivity categories = openConvention().get();
		categories.findViewById(button).performClick();
		return next(categories, EventsActivity.class);
	}

	/** The list's rows: strips by their text, events by their ids. */
	private static String shown(Activity screen) {
		ListView list = screen.findViewById(R.id.event_list);
		String s = "";
		// Row types: 0 is a time strip shown by its start time, 1 a date strip shown by its start
		// date, and 2 an event shown by its id. For example, "10:30 AM,101,102" is one strip over
		// two events.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			EventDAO e = (EventDAO) list.getAdapter().getItem(i);
			s += (i == 0 ? "" : ",") + (e.getRowType() == 0 ? e.getStartTime() : e.getRowType() == 1 ? e.getStartDate() : e.getID());
		}
		return s;
	}

	private static View row(Activity screen, long id) {
		ListView list = screen.findViewById(R.id.event_list);
		// Idles so the list has laid out its children before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only laid-out children are searched, each mapped through the first visible position.
			// Strips are skipped, so an id matches event rows only.
			EventDAO e = (EventDAO) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (e.getRowType() == 2 && e.getID() == id) {
				return list.getChildAt(i);
			}
		}
		// Thrown when the event is missing or not laid out on screen.
		throw new AssertionError("no row for event " + id);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int image(Activity screen, int id) {
		// Compares resource ids: getCreatedFromResId gives the drawable resource the image came
		// from.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The icon's resource name, or "-" when hidden. */
	private static String icon(View view) {
		// Hidden and gone both give "-", so a test cannot tell them apart.
		return view.getVisibility() != View.VISIBLE ? "-"
				: view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
	}

	private static void choose(int button) {
		// The reminder, confirm, share and notice dialogs are all answered through the latest
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private EventDAO stored(long id) {
		DBAdapter db = DBAdapter.getInstance(app);
		db.open();
		// Opens and closes the adapter around one read; getEvent's cursor is turned into an
		// EventDAO.
		EventDAO event = EventDAO.getEventDataFromCursor(db.getEvent(id));
		db.close();
		return event;
	}

	/** The calendar stand-in's event and reminders for a calendar id. */
	private String calendar(long calendarId) {
		ContentResolver resolver = app.getContentResolver();
		String s = "";
		// The calendar event is selected by _id equal to the calendar id stored on the EventDAO;
		// its title, start and end millis and location are joined.
		try (Cursor c = resolver.query(Events.CONTENT_URI, null, "_id=" + calendarId, null, null)) {
			while (c.moveToNext()) {
				s += c.getString(c.getColumnIndex(Events.TITLE)) + " " + c.getLong(c.getColumnIndex(Events.DTSTART)) + "-"
						+ c.getLong(c.getColumnIndex(Events.DTEND)) + " " + c.getString(c.getColumnIndex(Events.EVENT_LOCATION));
			}
		}
		// Reminders are matched on EVENT_ID, each adding " alert N". An empty result means the
		// calendar holds nothing for that id.
		try (Cursor c = resolver.query(Reminders.CONTENT_URI, null, Reminders.EVENT_ID + "=" + calendarId, null, null)) {
			while (c.moveToNext()) {
				s += " alert " + c.getInt(c.getColumnIndex(Reminders.MINUTES));
			}
		}
		return s;
	}

	/** Browse: each category button opens EventsActivity for its category, on its first date. */
	@Test
	public void categoryButtonsOpenTheirLists() {
		ActivityController<EventCategoryActivity> screen = openConvention();
		// buttons, titles and rows are parallel arrays, indexed by the same i.
		int[] buttons = { R.id.view_all, R.id.panels, R.id.talent_signing, R.id.in_booth, R.id.off_site };
		String[] titles = { "Events", "Panels", "Talent Signing", "In Booth", "Off Site" };
		// Rows on the first date: view_all shows events 101 to 104 under three time strips, and
		// each category keeps just its own event.
		String[] rows = { "10:30 AM,101,102,1:00 PM,103,8:00 PM,104", "10:30 AM,101", "10:30 AM,102", "1:00 PM,103", "8:00 PM,104" };
		for (int i = 0; i < buttons.length; i++) {
			screen.get().findViewById(buttons[i]).performClick();
			EventsActivity list = next(screen.get(), EventsActivity.class);
			assertEquals(titles[i] + " " + rows[i], text(list, R.id.title) + " " + shown(list));
			// Cycles the category screen back to the foreground before the next button, as when
			// returning from a list.
			screen.pause().stop().restart().resume();
		}
	}

	/** Browse: arrows, swipes and the date popup move between dates; the arrow images mark the ends. */
	@Test
	public void listMovesBetweenDates() {
		EventsActivity list = openList(R.id.view_all);
		assertEquals("Thursday, Jul 18", text(list, R.id.calendar_date));
		// At the first date the left arrow uses btn_previous_selected, while the middle date uses
		// button_previous_selector.
		assertEquals(R.drawable.btn_previous_selected, image(list, R.id.left_arrow));
		assertEquals(R.drawable.button_next_selector, image(list, R.id.right_arrow));

		list.findViewById(R.id.right_arrow).performClick();
		assertEquals("Friday, Jul 19 11:00 AM,105,2:00 PM,106", text(list, R.id.calendar_date) + " " + shown(list));
		assertEquals(R.drawable.button_previous_selector, image(list, R.id.left_arrow));
		// A swipe from x 400 to 50 moves forward one date; the reverse swipe moves back.
		swipe(list.findViewById(R.id.date_bar), 400, 50);
		assertEquals("Saturday, Jul 20 10:00 AM,107,12:00 PM,108,5:00 PM,109", text(list, R.id.calendar_date) + " " + shown(list));
		// At the last date the right arrow switches to btn_next_selected.
		assertEquals(R.drawable.btn_next_selected, image(list, R.id.right_arrow));
		swipe(list.findViewById(R.id.date_bar), 50, 400);
		assertEquals("Friday, Jul 19", text(list, R.id.calendar_date));
		list.findViewById(R.id.left_arrow).performClick();
		assertEquals("Thursday, Jul 18", text(list, R.id.calendar_date));

		list.findViewById(R.id.calendar_img).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView dates = popup.getContentView().findViewById(R.id.date_list);
		// The popup lists the formatted dates, so position 2 is the third date.
		assertEquals("Saturday, Jul 20", dates.getItemAtPosition(2));
		dates.performItemClick(null, 2, 2);
		// Picking a date closes the popup and loads that date's rows.
		assertFalse(popup.isShowing());
		assertEquals("Saturday, Jul 20 10:00 AM,107,12:00 PM,108,5:00 PM,109", text(list, R.id.calendar_date) + " " + shown(list));
	}

	/** A fling along the bar's top padding, where no arrow or date view takes the touch. */
	private static void swipe(View bar, float fromX, float toX) {
		// All three events share the down time t and are 40 ms apart, so they form one gesture of
		// down, a midpoint move and up.
		long t = SystemClock.uptimeMillis();
		// y = 1 keeps the touch in the bar's top padding.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 1, 0));
	}

	/** Search: both bars filter by name or description with strips over matches only; cancel restores the screen. */
	@Test
	public void searchBarsFilterAndCancelClears() {
		EventCategoryActivity categories = openConvention().get();
		EditText search = categories.findViewById(R.id.search);
		// "sign" matches a name or a description. Date strips, row type 1, head each group of
		// matches.
		search.setText("sign");
		// The filter can apply after the text change, so the test waits for the expected rows.
		Host.waitUntil("filter", () -> shown(categories).equals("2030-07-18,102,2030-07-19,106"));
		// While searching, the category buttons are hidden and event_list2 shows the results.
		assertEquals(View.GONE, categories.findViewById(R.id.scroll_view_category).getVisibility());
		assertEquals(View.VISIBLE, categories.findViewById(R.id.event_list2).getVisibility());
		// The upper-case "POSTER" still matches, so case does not matter to the filter.
		search.setText("POSTER");
		Host.waitUntil("filter", () -> shown(categories).equals("2030-07-20,107"));
		categories.findViewById(R.id.search_cancel).performClick();
		assertEquals(View.VISIBLE, categories.findViewById(R.id.scroll_view_category).getVisibility());
		assertEquals(View.GONE, categories.findViewById(R.id.event_list2).getVisibility());

		categories.findViewById(R.id.view_all).performClick();
		EventsActivity list = next(categories, EventsActivity.class);
		((EditText) list.findViewById(R.id.search)).setText("spotlight");
		// In the list screen, results keep their time strips, and the date bar is hidden while a
		// search is active.
		Host.waitUntil("filter", () -> shown(list).equals("10:30 AM,101"));
		assertEquals(View.GONE, list.findViewById(R.id.date_bar).getVisibility());
		list.findViewById(R.id.search_cancel).performClick();
		// Cancel brings back the first date's full list.
		Host.waitUntil("filter", () -> shown(list).equals("10:30 AM,101,102,1:00 PM,103,8:00 PM,104"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.date_bar).getVisibility());
	}

	/** MyCon: add from a row and from the details with a reminder, remove after confirming, and the MyCon list. */
	@Test
	public void myConAddsAndRemovesEvents() {
		EventsActivity list = openList(R.id.view_all);
		row(list, 101).findViewById(R.id.event_add).performClick();
		// Besides thirty_min, the reminder dialog also offers these choices.
		for (int id : new int[] { R.id.ten_min, R.id.sixty_min, R.id.no_alert, R.id.cancel }) {
			assertTrue(ShadowDialog.getLatestDialog().findViewById(id).isShown());
		}
		// Thirty minutes stores reminder 30 and sets the added flag.
		choose(R.id.thirty_min);
		EventDAO e = stored(101);
		assertEquals("true 30", e.isEventAdded() + " " + e.getReminder());
		// The calendar event's start and end, in epoch millis, are 3,600,000 apart, which is one
		// hour; the location and a 30-minute reminder follow.
		assertEquals("Metro Heroes Spotlight 1910626200000-1910629800000 Room 6A alert 30", calendar(e.getCalendarID()));
		View row = row(list, 101);
		// An added row shows the remove icon and alert30.
		assertEquals("calendar_remove alert30", icon(row.findViewById(R.id.event_add)) + " " + icon(row.findViewById(R.id.event_alert)));

		list.findViewById(R.id.right_arrow).performClick();
		row(list, 105).findViewById(R.id.event_details).performClick();
		EventDetailsActivity details = next(list, EventDetailsActivity.class);
		// The details screen's MyCon button opens the same reminder dialog.
		details.findViewById(R.id.event_details_myconbtn).performClick();
		choose(R.id.no_alert);
		e = stored(105);
		// no_alert stores reminder 0, so the calendar string has no alert part.
		assertEquals("true 0", e.isEventAdded() + " " + e.getReminder());
		assertEquals("The Writers Room 1910714400000-1910718000000 Room 5B", calendar(e.getCalendarID()));
		assertEquals("alertnone", icon(details.findViewById(R.id.event_info_alert)));

		// next_btn on the list opens the MyCon list, which holds only added events.
		list.findViewById(R.id.next_btn).performClick();
		EventsActivity myCon = next(list, EventsActivity.class);
		// MyCon opens on the first date that has an added event, where only 101 is listed.
		assertEquals("MyCon Thursday, Jul 18 10:30 AM,101", text(myCon, R.id.title) + " " + text(myCon, R.id.calendar_date) + " " + shown(myCon));
		long calendarId = stored(101).getCalendarID();
		row(myCon, 101).findViewById(R.id.event_add).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.alert_no).isShown());
		// Confirming removal clears the flag, resets the reminder to -1 and the calendar id to 0,
		// and deletes the calendar rows.
		choose(R.id.alert_yes);
		e = stored(101);
		assertEquals("false -1 0", e.isEventAdded() + " " + e.getReminder() + " " + e.getCalendarID());
		assertEquals("", calendar(calendarId));
		// Once 101 is gone, the MyCon list moves on to the next date, where 105 is the only added
		// event left.
		assertEquals("Friday, Jul 19 11:00 AM,105", text(myCon, R.id.calendar_date) + " " + shown(myCon));
	}

	/** MyCon on a device whose calendar refuses the event: a notice, and the event stays out of MyCon. */
	@Test
	public void refusedCalendarEventStaysOutOfMyCon() {
		// Registers NoCalendar under the calendar authority for this test, so every event insert
		// returns null.
		Robolectric.setupContentProvider(NoCalendar.class, CalendarProvider.AUTHORITY);
		EventsActivity list = openList(R.id.view_all);
		String oops = list.getString(R.string.oops_something_is_wrong_please_try_again_later_);
		row(list, 101).findViewById(R.id.event_add).performClick();
		choose(R.id.ten_min);
		assertEquals(oops, ShadowToast.getTextOfLatestToast());
		// A refused insert leaves the event not added, and the row shows no alert icon.
		assertEquals("false -", stored(101).isEventAdded() + " " + icon(row(list, 101).findViewById(R.id.event_alert)));

		row(list, 101).findViewById(R.id.event_details).performClick();
		EventDetailsActivity details = next(list, EventDetailsActivity.class);
		// Clears the toasts so the next check sees only the details screen's own notice.
		ShadowToast.reset();
		details.findViewById(R.id.event_details_myconbtn).performClick();
		choose(R.id.no_alert);
		assertEquals(oops, ShadowToast.getTextOfLatestToast());
		assertFalse(stored(101).isEventAdded());
		assertEquals(View.GONE, details.findViewById(R.id.event_info_alert).getVisibility());
	}

	/** A calendar with no writable calendar 1: every event insert is refused. */
	public static class NoCalendar extends CalendarProvider {
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A null Uri means no event row was created.
			return null;
		}
	}

	/** Details: title, date, 12-hour times, location, description with entities decoded, icon and alert image. */
	@Test
	public void detailsShowTheEvent() {
		EventsActivity list = openList(R.id.view_all);
		row(list, 101).findViewById(R.id.event_add).performClick();
		choose(R.id.ten_min);
		// Opens the app's SQLite file directly to set an HTML-escaped description on event 101.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("talbera.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// The entities decode to &, <, >, a double quote and an apostrophe, and the ~ is shown as
		// \r\n.
		db.execSQL("UPDATE events SET event_description=? WHERE event_id=101",
				new Object[] { "Q&amp;A &lt;live&gt; &quot;on stage&quot;~it&#039;s free" });
		db.close();

		row(list, 101).findViewById(R.id.event_details).performClick();
		EventDetailsActivity details = next(list, EventDetailsActivity.class);
		// The time line joins the start and end in 12-hour form, one hour apart here.
		assertEquals("Metro Heroes Spotlight|Thursday, Jul 18|10:30 AM - 11:30 AM|Room 6A|Q&A <live> \"on stage\"\r\nit's free",
				text(details, R.id.event_info_title) + "|" + text(details, R.id.event_info_date) + "|" + text(details, R.id.event_info_time)
						+ "|" + text(details, R.id.event_info_location) + "|" + text(details, R.id.event_details_description));
		assertEquals("alert10", icon(details.findViewById(R.id.event_info_alert)));
		// The icon begins as icon_dc and changes once the event's own icon has loaded.
		Host.waitUntil("event icon", () -> image(details, R.id.event_info_icon) != R.drawable.icon_dc);
	}

	/** Notes: the kept note, back saving it (after the reminder choice when not added), delete, share (again after Back closes its dialog) and the empty notice. */
	@Test
	public void notesAreKeptDeletedAndShared() {
		EventsActivity list = openList(R.id.view_all);
		row(list, 101).findViewById(R.id.event_details).performClick();
		EventDetailsActivity details = next(list, EventDetailsActivity.class);
		EventNotesActivity notes = openNotes(details);
		// A new note starts empty.
		assertEquals("", text(notes, R.id.notes));
		notes.findViewById(R.id.next_btn).performClick();
		// next_btn with an empty note brings up a notice, which alert_ok dismisses.
		choose(R.id.alert_ok);
		((EditText) notes.findViewById(R.id.notes)).setText("Bring sketchbook ");
		// Event 101 is not added yet, so saving the note on back asks for a reminder first, and
		// ten_min adds the event.
		back(details, notes);
		choose(R.id.ten_min);
		EventDAO e = stored(101);
		// The trailing space of "Bring sketchbook " is trimmed before storing.
		assertEquals("true 10 Bring sketchbook", e.isEventAdded() + " " + e.getReminder() + " " + e.getNote());

		notes = openNotes(details);
		assertEquals("Bring sketchbook", text(notes, R.id.notes));
		((EditText) notes.findViewById(R.id.notes)).setText("Bring pens");
		// The event is already added now, so back saves the note without a reminder dialog.
		back(details, notes);
		assertEquals("Bring pens", stored(101).getNote());

		notes = openNotes(details);
		notes.findViewById(R.id.next_btn).performClick();
		Dialog closed = ShadowDialog.getLatestDialog();
		closed.cancel();
		notes.findViewById(R.id.next_btn).performClick();
		// After the share dialog is cancelled, a second tap must build a new dialog that is
		// showing, rather than reuse the closed one.
		assertNotSame(closed, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		choose(R.id.cancel);
		// The facebook share puts its text in the "t" parameter: the event title line, the note,
		// then further text.
		Uri facebook = share(notes, R.id.facebookButton).getData();
		assertEquals("www.facebook.com", facebook.getHost());
		assertTrue(facebook.getQueryParameter("t").startsWith("DC Entertainment Events: Metro Heroes Spotlight\n\nBring pens\n\nWriters"));
		assertEquals("Check out Metro Heroes Spotlight at Metro Comic Con #AskTalbeRa",
				share(notes, R.id.twitterButton).getData().getQueryParameter("text"));
		// The started intent carries the mail intent under EXTRA_INTENT.
		Intent mail = share(notes, R.id.emailButton).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("DC Entertainment Events: Metro Heroes Spotlight", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Bring pens\n\nWriters"));

		notes.findViewById(R.id.notes_delete).performClick();
		assertEquals("Delete these notes?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text)).getText().toString());
		// Confirming the delete clears the field and sets the stored note to null.
		choose(R.id.alert_yes);
		assertEquals("", text(notes, R.id.notes));
		assertNull(stored(101).getNote());
	}

	private static EventNotesActivity openNotes(EventDetailsActivity details) {
		details.findViewById(R.id.event_info_note).performClick();
		// Notes is started for a result, so its intent comes from getNextStartedActivityForResult.
		Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(EventNotesActivity.class, intent).setup().get();
	}

	/** Back finishes the screen (Robolectric's onBackPressed skips the app's finish()). */
	private static void back(EventDetailsActivity details, EventNotesActivity notes) {
		notes.finish();
		// The details screen only reacts once the result is delivered, and that delivery leads to
		// the save and reminder prompt checked above.
		shadowOf(details).receiveResult(notes.getIntent(), shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
	}

	private static Intent share(EventNotesActivity notes, int service) {
		notes.findViewById(R.id.next_btn).performClick();
		// Each share first opens the service dialog through next_btn, then the chosen button
		// starts that service's intent.
		choose(service);
		return shadowOf(notes).getNextStartedActivity();
	}

	/** A row's add, note and alert icons follow its reminder (-1 not added, 0 no alert, minutes) and its note. */
	@Test
	public void rowIconsFollowReminderAndNote() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The adapter is built on a bare Activity with no database; items are added one at a time
		// and rendered by position.
		EventListAdapter adapter = new EventListAdapter(screen, R.layout.event_list_item, 0);
		int[] reminders = { -1, 0, 10, 30, 60 };
		// "n" is a note, while null and "" count as none. Expected icons read add, note, alert,
		// with "-" where hidden.
		String[] notes = { "n", "n", "n", null, "" };
		String[] expected = { "calendar_add - -", "calendar_remove notes_unchecked alertnone", "calendar_remove notes_checked alert10",
				"calendar_remove - alert30", "calendar_remove - alert60" };
		for (int i = 0; i < reminders.length; i++) {
			EventDAO e = new EventDAO();
			e.setRowType(2);
			e.setName("Name");
			e.setDescription("Text");
			e.setImageUrl("/images/companies/dc.png");
			e.setEventAdded(reminders[i] != -1);
			e.setReminder(reminders[i]);
			e.setNote(notes[i]);
			adapter.addItem(e);
			// Renders the item just added, with no recycled view and a fresh parent each time.
			View row = adapter.getView(i, null, new FrameLayout(screen));
			assertEquals(expected[i], icon(row.findViewById(R.id.event_add)) + " " + icon(row.findViewById(R.id.event_note)) + " "
					+ icon(row.findViewById(R.id.event_alert)));
		}
	}

	/** The list opens on today's date, shown as "Today", else on the next date, else on the last. */
	@Test
	public void listOpensOnTheNearestDate() {
		LocalDate today = LocalDate.now();
		// Convention 7 has dates yesterday, today and in two days, so it opens on today, labelled
		// "Today".
		EventsActivity list = openDates(7, today.minusDays(1), today, today.plusDays(2));
		assertEquals("Today 10:00 AM,71", text(list, R.id.calendar_date) + " " + shown(list));
		// Convention 8 has yesterday and in two days, so it opens on the next date, showing event
		// 81.
		assertEquals("10:00 AM,81", shown(openDates(8, today.minusDays(1), today.plusDays(2))));
		// Convention 9 has only past dates, so it opens on the last one, showing event 91.
		assertEquals("10:00 AM,91", shown(openDates(9, today.minusDays(3), today.minusDays(1))));
	}

	private EventsActivity openDates(int convention, LocalDate... dates) {
		String events = "";
		for (int i = 0; i < dates.length; i++) {
			// Ids are convention * 10 + index, so convention 7's third date gives 72; every event
			// is at 10:00.
			events += (i == 0 ? "" : ",") + EventJSONParserTest.event(convention * 10 + i, convention, dates[i] + " 10:00:00", "Text");
		}
		// Parses straight into the database, so no server sync is needed.
		new EventJSONParser(convention, app).parseEventsData("{\"events\":[" + events + "]}");
		Intent intent = new Intent(app, EventsActivity.class).putExtra("conventionId", convention);
		return Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
	}
}
