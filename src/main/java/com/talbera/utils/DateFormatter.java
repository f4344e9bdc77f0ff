/*
 * Parsing tries each pattern of a list in order and falls back to 0 milliseconds. Each method
 * makes its own SimpleDateFormat rather than sharing one. Feed times are stored as decimal
 * millisecond strings: the convert methods produce them, and the getFormattedDate methods turn
 * them back into text in UTC, because the stored value already holds the wall-clock shift.
 */
package com.talbera.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date conversions: feed dates to millisecond strings, stored event dates ("yyyy-MM-dd",
 * "HH:mm", UTC "yyyy-MM-dd HH:mm:ss") to what the screens show.
 */
public class DateFormatter {

	private static final String DEBUG_TAG = DateFormatter.class.getName();

	/** Twitter's created_at, then the RSS pubDate form. */
	private static final String[] FEED_DATE_FORMATS = { "EEE MMM dd HH:mm:ss Z yyyy", "EEE, dd MMM yyyy HH:mm:ss Z" };
	/**
	 * Milliseconds form first, then without; XXX accepts "Z" or an offset such as "+00:00".
	 */
	private static final String[] ISO_DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX" };

	/** 5 gives "05"; two or more digits stay as they are. */
	public static String appendWithZero(int value) {
		// Negative values get no padding.
		return (value < 10 ? "0" : "") + value;
	}

	/** Milliseconds of a Twitter or RSS date, as a decimal string; "0" when it can't be read. */
	public static String convertDateToMillis(String date) {
		return String.valueOf(parse(date, FEED_DATE_FORMATS));
	}

	/** Milliseconds of an ISO 8601 date such as 2026-12-10T15:30:00+00:00; "0" when it can't be read. */
	public static String convertISODateToMillis(String date) {
		return String.valueOf(parse(date, ISO_DATE_FORMATS));
	}

	private static long parse(String date, String[] patterns) {
		for (String pattern : patterns) {
			try {
				// The date must not be null; surrounding whitespace is trimmed before each
				// attempt.
				return new SimpleDateFormat(pattern, Locale.US).parse(date.trim()).getTime();
			} catch (ParseException e) {
				// try the next form
			}
		}
		Logger.warn(DEBUG_TAG, "Unreadable date: " + date);
		return 0;
	}

	/** A stored UTC "yyyy-MM-dd HH:mm:ss" as a Time in the device's time zone. */
	public static Time convertToLocalTimeZone(String utcDate) {
		// Starts in UTC so the parsed instant is held as UTC. switchTimezone then keeps the
		// instant and recomputes the fields for the device zone: 2030-07-18 16:00:00 UTC reads
		// 09:00 in a UTC-7 zone.
		Time time = new Time(Time.TIMEZONE_UTC);
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			// Without this the stored string would be read in the device's zone.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			time.set(format.parse(utcDate).getTime());
		} catch (ParseException e) {
			Logger.warn(DEBUG_TAG, "Unreadable UTC date: " + utcDate);
		}
		time.switchTimezone(Time.getCurrentTimezone());
		return time;
	}

	/** "HH:mm" on the 12-hour clock: "13:05" gives "1:05 PM", or "1:05" without the marker. */
	public static String get12HourFormattedTime(String time, boolean withMarker) {
		try {
			Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(time);
			// Input that does not parse is returned unchanged.
			return new SimpleDateFormat(withMarker ? "h:mm a" : "h:mm", Locale.US).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	/** "2030-07-18" gives "Thursday, Jul 18". */
	public static String getPopupDateFormat(String date) {
		Calendar calendar = toCalendar(date);
		if (calendar == null) {
			return date;
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the - 1; MONTH is already 0-based.
		return Constants.DAY_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1] + ", "
				+ Constants.MONTH[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static boolean isTodaysDate(String date) {
		// A plain text comparison with today's local date, so the argument must match exactly:
		// "2030-7-18" never matches.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()).equals(date);
	}

	private static Calendar toCalendar(String date) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	/** How long ago a time in epoch seconds was: "just now", "5 minutes ago", "2 days ago"... */
	public static String getDifference(long createdSeconds) {
		// Future times clamp to 0 and read "just now".
		long seconds = Math.max(0, System.currentTimeMillis() / 1000 - createdSeconds);
		long[] units = { 365 * 24 * 3600L, 7 * 24 * 3600L, 24 * 3600L, 3600L, 60L };
		String[] names = { "year", "week", "day", "hour", "minute" };
		// The largest unit with a nonzero count wins: 90000 seconds gives "1 day ago", 180 gives
		// "3 minutes ago", and under 60 gives "just now". A year is counted as 365 days.
		for (int i = 0; i < units.length; i++) {
			long count = seconds / units[i];
			if (count > 0) {
				return count + " " + names[i] + (count > 1 ? "s" : "") + " ago";
			}
		}
		return "just now";
	}

	/**
	 * A stored feed time (already shifted to Pacific wall-clock time by the feed's offset) in
	 * Constants.YOUTUBE_FACEBOOK_DATE_FORMAT.
	 */
	public static String getFormattedDate(String millis) {
		SimpleDateFormat format = new SimpleDateFormat(Constants.YOUTUBE_FACEBOOK_DATE_FORMAT, Locale.US);
		// Formatted in UTC so no second zone shift is added to the already-shifted value.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.format(new Date(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			// Non-numeric input gives an empty string.
			return "";
		}
	}

	/** Twitter times are stored unshifted, so the offset is applied here before formatting. */
	public static String getFormattedDateForTwitter(String millis) {
		try {
			// The same offset constant the other feeds are stored with, subtracted here, after
			// which formatting follows the shared path.
			return getFormattedDate(String.valueOf(Long.parseLong(millis) - GlobalConfig.DCE_BUZZ_TIMEZONE_OFFSET_FACEBOOK));
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
