/*
 * Forwards each call to the matching android.util.Log level. String.valueOf turns a null message
 * into the text "null", so Log never receives null as the message.
 */
package com.talbera.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log so every class logs the same way.
 */
public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
