/*
 * Reads and writes single string values in the private shared-preferences file named by
 * Constants.DC_COMICS_PREF.
 */
package com.talbera.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * CommonUtil class which have a static methods
 */

public class CommonUtil {

    public static String getStringFromSharedPreference(String key, String defaultVal, Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(Constants.DC_COMICS_PREF, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultVal);
    }

    public static void setStringSharedPreference(String key, String val, Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(Constants.DC_COMICS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, val);
        // commit writes synchronously and its boolean result is dropped, so a failed write is not
        // reported to the caller.
        prefsEditor.commit();
    }
}
