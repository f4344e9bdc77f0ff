/*
 * Checks DateFormatter's 12-hour clock strings, popup dates and conversion of stored UTC times
 * into the device's zone.
 */
package com.talbera.utils;

import static org.junit.Assert.assertEquals;

import android.text.format.Time;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

	/** The 12-hour times of the lists and details (midnight, noon, with and without AM/PM) and the popup date. */
	@Test
	public void formatsTimesAndPopupDates() {
		// Hour 00 reads 12 AM and hour 12 reads 12 PM; hours above 12 drop 12 (13:05 gives 1:05),
		// and false leaves off AM/PM.
		assertEquals("12:05 AM", DateFormatter.get12HourFormattedTime("00:05", true));
		assertEquals("12:30 PM", DateFormatter.get12HourFormattedTime("12:30", true));
		assertEquals("1:05 PM", DateFormatter.get12HourFormattedTime("13:05", true));
		assertEquals("11:59", DateFormatter.get12HourFormattedTime("23:59", false));
		// Popup dates are the weekday, the short month and the day with no leading zero.
		assertEquals("Thursday, Jul 18", DateFormatter.getPopupDateFormat("2030-07-18"));
		assertEquals("Sunday, Jan 5", DateFormatter.getPopupDateFormat("2031-01-05"));
	}

	/** The calendar event's start and end: a stored UTC time becomes the same instant in the device's zone. */
	@Test
	public void utcTimesBecomeLocalTimes() {
		TimeZone saved = TimeZone.getDefault();
		// The default zone is switched to Los Angeles and restored in finally so other tests keep
		// theirs.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		try {
			// In July Los Angeles is seven hours behind UTC, so 17:30 UTC on the 18th reads 10:30
			// on the 18th, and 03:00 UTC on the 19th reads 20:00 on the 18th; minutes are ints,
			// hence "20:0".
			Time start = DateFormatter.convertToLocalTimeZone("2030-07-18 17:30:00");
			assertEquals(1910626200000L, start.toMillis(false));
			assertEquals("America/Los_Angeles 18 10:30", start.timezone + " " + start.monthDay + " " + start.hour + ":" + start.minute);
			Time end = DateFormatter.convertToLocalTimeZone("2030-07-19 03:00:00");
			assertEquals("18 20:0", end.monthDay + " " + end.hour + ":" + end.minute);
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
