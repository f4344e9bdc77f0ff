/*
 * Holds two shared typefaces as mutable statics. They start as the system bold and regular faces,
 * and loadFonts replaces each with one read from the app's assets.
 */
package com.talbera.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's shared typefaces. loadFonts is called once from the Application's onCreate; until
 * then, or when a font asset cannot be read, the system defaults are used.
 */
public class FontUtil {
	public static Typeface TYPEFACE_AVENIR_HEAVY = Typeface.DEFAULT_BOLD;
	public static Typeface TYPEFACE_AVENIR_BOOK = Typeface.DEFAULT;

	public static void loadFonts(Context context) {
		TYPEFACE_AVENIR_HEAVY = load(context, Constants.FONT_AVENIR_HEAVY, Typeface.DEFAULT_BOLD);
		TYPEFACE_AVENIR_BOOK = load(context, Constants.FONT_AVENIR_BOOK, Typeface.DEFAULT);
	}

	/**
	 * Any RuntimeException from reading the asset is logged and turned into the given fallback.
	 * One unreadable font therefore never stops the other from loading, and never stops the
	 * caller.
	 */
	private static Typeface load(Context context, String path, Typeface fallback) {
		try {
			return Typeface.createFromAsset(context.getAssets(), path);
		} catch (RuntimeException e) {
			Logger.warn(FontUtil.class.getName(), "Font not loaded: " + path);
			return fallback;
		}
	}
}
