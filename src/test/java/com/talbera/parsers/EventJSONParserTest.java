/*
 * Runs EventJSONParser twice on the same event id against the Robolectric database and reads the
 * row back through stored. It checks how date strings, line breaks and a re-sync of a known id are
 * written.
 */
package com.talbera.parsers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.talbera.Host;
import com.talbera.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventJSONParserTest {

	/** An event of the web service's feed, starting and ending at the given "date time". */
	public static String event(long id, long convention, String dateTime, String description) {
		// All four date fields get the same value, so the start and end read back by stored are
		// identical.
		return String.format("{\"event_id\":\"%d\",\"event_name\":\"Event %d\",\"event_category_id\":\"1\","
				+ "\"event_category_name\":\"Panels\",\"convention_id\":\"%d\",\"event_description\":\"%s\","
				+ "\"event_start_date\":\"%s\",\"event_end_date\":\"%s\",\"event_start_date_utc\":\"%s\","
				+ "\"event_end_date_utc\":\"%s\",\"event_length\":\"60\",\"event_location\":\"Hall\","
				+ "\"event_updated_date\":\"2026-11-01 00:00:00\",\"CompanyDetails\":{\"company_image\":"
				+ "\"/images/companies/dc.png\"}}", id, id, convention, description, dateTime, dateTime, dateTime,
				dateTime);
	}

	/** Sync rules: "date time" split into date and HH:mm, CRLF stored as "~", a known id updated in place. */
	@Test
	public void splitsDatesKeepsLineBreaksAndUpdatesInPlace() throws Exception {
		Host.setUp();
		Context app = RuntimeEnvironment.getApplication();
		// The parser is bound to convention 5, matching the convention_id the events are built
		// with.
		EventJSONParser parser = new EventJSONParser(5, app);
		DBAdapter db = DBAdapter.getInstance(app);

		// The Java string holds the JSON escape \r\n, so the parser sees a real CRLF and stores it
		// as "~". The seconds are dropped, so 09:05:00 is stored as 09:05.
		parser.parseEventJSONFeed("{\"events_data\":{\"events\":[" + event(501, 5, "2030-01-02 09:05:00", "one\\r\\ntwo") + "]}}");
		assertEquals("2030-01-02 09:05 2030-01-02 09:05 one~two", stored(db));
		db.open();
		// Sets user-side fields, among them a reminder of 30, so the re-sync can be checked for
		// keeping them.
		db.updateEventAdded(501, true, 30, 7);
		db.close();

		parser.parseEventJSONFeed("{\"events_data\":{\"events\":[" + event(501, 5, "2030-01-03 21:40:00", "three") + "]}}");
		assertEquals("2030-01-03 21:40 2030-01-03 21:40 three", stored(db));
		db.open();
		Cursor c = db.getEvent(501);
		// One row for id 501, with the reminder still 30, shows that the second sync updated the
		// row in place. It neither inserted a second row nor reset the user fields.
		assertEquals(1, c.getCount());
		assertEquals(30, c.getInt(c.getColumnIndex("event_reminder")));
		c.close();
		db.close();
	}

	/**
	 * Opens and closes the adapter itself and joins five columns with single spaces, so one
	 * assertEquals covers them all.
	 */
	private static String stored(DBAdapter db) {
		db.open();
		Cursor c = db.getEvent(501);
		String s = "";
		for (String column : new String[] { "event_start_date", "event_start_time", "event_end_date", "event_end_time",
				"event_description" }) {
			s += (s.isEmpty() ? "" : " ") + c.getString(c.getColumnIndex(column));
		}
		c.close();
		db.close();
		return s;
	}
}
