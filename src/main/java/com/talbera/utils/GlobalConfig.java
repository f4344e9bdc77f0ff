/*
 * Static constants only. There are seven feed addresses read by GetBuzzData, two time offsets
 * subtracted from parsed feed times, and four shop page addresses. Which buzz type each feed is
 * stored under is decided in GetBuzzData, not here.
 */
package com.talbera.utils;

/**
 * Addresses of the feeds and shop pages the app opens, and the fixed offsets applied to feed
 * times.
 */
public class GlobalConfig {

	// Buzz feeds
	public static final String DCE_BUZZ_FACEBOOK_FEED = "https://feeds.example/facebook/dcentertainment.json";
	public static final String DCE_BUZZ_TWITTER_FEED = "https://feeds.example/twitter/dcentertainment.json";
	public static final String DCE_BUZZ_BLOGS_DC_COMICS_FEED = "https://feeds.example/blogs/dccomics.xml";
	public static final String DCE_BUZZ_BLOGS_MAD_MAGAZINE_FEED = "https://feeds.example/blogs/madmagazine.xml";
	public static final String DCE_BUZZ_BLOGS_VERTIGO_COMICS_FEED = "https://feeds.example/blogs/vertigocomics.xml";
	public static final String DCE_BUZZ_YOUTUBE_FEED = "https://feeds.example/youtube/dcentertainment.json";
	public static final String DCE_BUZZ_CAFC_FEED = "https://feeds.example/youtube/cafc.json";

	/**
	 * Subtracted from the Facebook (and YouTube) and the blog times: the feeds give UTC, the
	 * stored times are Pacific wall-clock time, which getFormattedDate shows as it is.
	 */
	public static final long DCE_BUZZ_TIMEZONE_OFFSET_FACEBOOK = 8 * 60 * 60 * 1000L;
	/**
	 * 8 × 60 × 60 × 1000 = 28,800,000 ms, the same value as the Facebook offset, but kept as its
	 * own constant so the blog times can be shifted separately. The YouTube times in GetBuzzData
	 * use the Facebook offset, not this one.
	 */
	public static final long DCE_BUZZ_TIMEZONE_OFFSET_RSS = 8 * 60 * 60 * 1000L;

	// Shop links
	public static final String DCE_SHOP_NEW_52 = "https://shop.example/new52";
	public static final String DCE_SHOP_UNIVERSE = "https://shop.example/universe";
	public static final String DCE_SHOP_VERTIGO = "https://shop.example/vertigo";
	public static final String DCE_SHOP_COLLECTIBLES = "https://shop.example/collectibles";
}
