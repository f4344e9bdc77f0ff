/*
 * Holds the app's shared literals: JSON and feed key names for the social, event, promo, banner
 * and blog sources, table and database names, preference keys, numeric type and category codes,
 * swipe, reminder and date-format values, and fixed month and weekday names. All members are
 * static and most are final, so readers see one shared value per name.
 */
package com.talbera.utils;

/**
 * Constants class Which have list of Constants which will be used in our whole
 * application
 */
public class Constants {
    /**
     * Same string as EVENT_KEY; both name the "_id" key.
     */
    public static final String BUZZ_ID = "_id";
    public static final String BUZZ_TYPE = "type";
    public static final String BUZZ_CREATOR_NAME = "creator_name";
    public static final String BUZZ_LINK = "link";
    public static final String BUZZ_PUBLISHED_TIME = "published_time";
    public static final String BUZZ_THUMBNAIL_URL = "thumbnail_url";
    public static final String BUZZ_FEED_ID = "feed_id";
    public static final String BUZZ_FEED_LINK = "feed_link";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String YOUTUBE_ENTRY = "entry";
    public static final String YOUTUBE_PLAYER = "player";
    public static final String YOUTUBE_PLAYER_DEFAULT = "default";
    public static final String YOUTUBE_VIDEO_LINK = "link";
    public static final String YOUTUBE_VIDEO_LINK_HREF = "href";
    public static final String YOUTUBE_VIDEO_ID = "id";
    public static final String YOUTUBE_THUMBNAIL_URL = "url";
    public static final String YOUTUBE_TITLE = "title";
    public static final String YOUTUBE_THUMBNAIL_HQ = "hqDefault";
    /**
     * The '$' in these keys is part of the literal field name, not a pattern or placeholder.
     */
    public static final String YOUTUBE_MEDIA_GROUP_TAG = "media$group";
    public static final String YOUTUBE_MEDIA_CREDIT_TAG = "media$credit";
    public static final String YOUTUBE_CAFC_TITLE = "yt$display";
    public static final String YOUTUBE_CAFC_THUMBNAIL = "media$thumbnail";
    public static final String YOUTUBE_CAFC_CONTENT = "media$title";
    public static final String YOUTUBE_FEED = "feed";
    public static final String YOUTUBE_ITEMS = "items";
    public static final String YOUTUBE_DESCRIPTION = "description";
    public static final String YOUTUBE_THUMBNAIL = "thumbnail";
    public static final String YOUTUBE_DATA = "data";
    public static final String YOUTUBE_KEY = "$t";
    public static final String YOUTUBE_UPLOADED = "uploaded";
    public static final String YOUTUBE_CAFC_PUBLISHED_TIME = "yt$uploaded";
    /**
     * In SimpleDateFormat syntax: a four-digit year and slashes, then a 24-hour clock (HH) with
     * seconds.
     */
    public static final String YOUTUBE_FACEBOOK_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    /**
     * Not final, unlike its neighbours, so an assignment anywhere changes the value every reader
     * sees.
     */
    public static String YOUTUBE_TITLE_DC_ENTERTAINMENT = "DCEntertainmentTV";
    /**
     * BUZZ_LINK, YOUTUBE_VIDEO_LINK, FEED_URL, LINK and BLOGS_LINK all hold "link", so as keys
     * they are interchangeable even though their names differ.
     */
    public static final String FEED_URL = "link";
    public static final String FACEBOOK_ID = "id";
    public static final String FACEBOOK_NAME = "name";
    public static final String FACEBOOK_PUBLISHED_TIME = "published";
    public static final String FACEBOOK_IMAGE = "picture";
    public static final String FACEBOOK_TITLE = "title";
    public static final String FACEBOOK_AUTHOR = "author";
    public static final String FACEBOOK_LINK = "alternate";
    public static final String FACEBOOK_ENTRIES = "entries";
    public static final String FACEBOOK_ACTIONS = "actions";
    public static final String TWITTER_ID = "id";
    public static final String TWITTER_USER = "user";
    public static final String TWITTER_PUBLISHED_TIME = "created_at";
    public static final String TWITTER_THUMBNAIL = "profile_image_url";
    public static final String TWITTER_NAME = "name";
    public static final String TWITTER_TEXT = "text";
    public static final String BUZZ_TITLE = "title";
    public static final String BUZZ_DESCRIPTION = "description";
    /**
     * Extra name under which WeCanBeHeroesActivity passes a banner link to WebViewActivity.
     */
    public static final String LINK = "link";

    public static final String POSITION = "position";
    // TABLE NAMES
    public static final String TABLE_NAME_BUZZ = "buzz";
    public static final String TABLE_NAME_YOUTUBE = "youtube";
    public static final String TABLE_NAME_FACEBOOK = "facebook";
    public static final String TABLE_NAME_TWITTER = "twitter";
    public static final String TABLE_NAME_BLOGS = "blogs";

    // SQLITE CONTANTS
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "talbera.db";

    /**
     * The key contains a space and is used exactly as written.
     */
    public static final String FIRST_TIME = "first time";

    /**
     * Distinct codes 0 to 8. BUZZ_TYPE_ALL is 0, and each source, including the three single blog
     * feeds and the combined BUZZ_TYPE_BLOGS (7), has its own number, so a new type needs an
     * unused value.
     */
    public static final int BUZZ_TYPE_ALL = 0;
    public static final int BUZZ_TYPE_FACEBOOK = 1;
    public static final int BUZZ_TYPE_YOUTUBE = 2;
    public static final int BUZZ_TYPE_TWITTER = 3;
    public static final int BUZZ_TYPE_BLOGS_DC_COMICS = 4;
    public static final int BUZZ_TYPE_BLOGS_MAD_MAGAZINE = 5;
    public static final int BUZZ_TYPE_BLOGS_VERTIGO_COMICS = 6;
    public static final int BUZZ_TYPE_BLOGS = 7;
    public static final int BUZZ_TYPE_CAFC_YOUTUBE = 8;

    /**
     * Preference file name that both CommonUtil methods open.
     */
    public final static String DC_COMICS_PREF = "dc_comics_pref";

    public final static String CONVENTION_INFO_JSTR = "convention_info_jstr";

    /* convention constants */

    public static final String conventionId = "conventionId";
    public static final String conventionName = "conventionName";
    /**
     * Upper-case "EVENTS" is a different key from the lower-case "events" held by TAG_EVENTS and
     * TABLE_EVENTS.
     */
    public static final String EVENTS = "EVENTS";
    public static final String conventionDesc = "conventionDesc";

    /* Events constants */
    public static final String TABLE_EVENTS = "events";
    public static final String TAG_COMPANY_DETAILS = "CompanyDetails";
    public static final String TAG_EVENTS = "events";
    public static final String TAG_EVENTS_DATA = "events_data";
    public static final String TAG_EVENTS_DELETE = "events_delete";
    public static final String TAG_EVENTS_DELETE_DATA = "events_delete_data";
    public static final String TAG_EVENTS_INACTIVE = "events_inactive";
    public static final String TAG_EVENTS_INACTIVE_DATA = "events_inactive_data";
    public static final String TAG_CONVENTIONS_ACTIVE = "conventions_active";
    public static final String TAG_CONVENTIONS_ACTIVE_DATA = "conventions_active_data";

    public static final String DEFAULT_CONVENTION_NAME = "DC EVENTS";

    public static final String EVENT_KEY = "_id";
    public static final String EVENT_ID = "event_id";
    public static final String EVENT_NAME = "event_name";
    public static final String EVENT_CATEGORY_ID = "event_category_id";
    public static final String EVENT_CATEGORY_NAME = "event_category_name";
    public static final String EVENT_LOCATION = "event_location";
    public static final String EVENT_START_TIME = "event_start_time";
    public static final String EVENT_UTC_START_TIME = "event_start_date_utc";
    public static final String EVENT_START_DATE = "event_start_date";
    public static final String EVENT_LENGTH = "event_length";
    public static final String EVENT_REMINDER = "event_reminder";
    public static final String EVENT_END_TIME = "event_end_time";
    public static final String EVENT_UTC_END_TIME = "event_end_date_utc";
    public static final String EVENT_END_DATE = "event_end_date";
    public static final String EVENT_DESCRIPTION = "event_description";
    public static final String EVENT_NOTE = "event_note";
    /**
     * Same value as EVENT_UPDATED_DATE below, so both constants refer to the single key
     * "event_updated_date".
     */
    public static final String EVENT_LAST_UPDATED_DATE = "event_updated_date";
    public static final String EVENT_UPDATED_DATE = "event_updated_date";
    public static final String EVENT_INACTIVE = "event_inactive";
    public static final String EVENT_CONVENTION_ID = "convention_id";
    public static final String EVENT_CONVENTION_NAME = "convention_name";
    public static final String EVENT_CALENDAR_ID = "event_calendar_id";
    public static final String EVENT_COMPANY_IMAGE = "company_image";




    /* Instagram Constants */
    public static final String INSTAGRAM_DATA = "data";
    public static final String INSTAGRAM_CREATED_TIME = "created_time";
    public static final String INSTAGRAM_COUNT = "count";
    public static final String INSTAGRAM_USER_HAS_LIKED = "user_has_liked";
    public static final String INSTAGRAM_CAPTION_TAG = "caption";
    public static final String INSTAGRAM_COMMENTS = "comments";
    public static final String INSTAGRAM_LIKES = "likes";
    public static final String INSTAGRAM_FROM = "from";
    public static final String INSTAGRAM_FULL_NAME = "full_name";
    public static final String INSTAGRAM_PROFILE_PICTURE_URL = "profile_picture";
    public static final String INSTAGRAM_USERNAME = "username";
    public static final String INSTAGRAM_ID = "id";
    public static final String INSTAGRAM_TEXT = "text";
    public static final String INSTAGRAM_IMAGE_TAG = "images";
    public static final String INSTAGRAM_THUMBNAIL_URL = "thumbnail";
    public static final String INSTAGRAM_LOW_RESOLUTION_URL = "low_resolution";
    public static final String INSTAGRAM_STANDARD_RESOLUTION_URL = "standard_resolution";
    public static final String INSTAGRAM_URL_TAG = "url";

    // Flags
    public static final String HAS_EVENT_ADDED = "has_event_added";

    public static final int SWIPE_MIN_DISTANCE = 100;
    public static final int SWIPE_MAX_OFF_PATH = 250;
    public static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * SWIPE_LEFT (1) and SWIPE_RIGHT (2) are distinct direction codes, separate from the three
     * threshold values above them.
     */
    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;

    public static final String FONT_AVENIR_HEAVY = "fonts/AvenirHeavy.otf";
    public static final String FONT_AVENIR_BOOK = "fonts/AvenirBook.otf";

    public static final int CALENDAR_ID = 1;
    public static final String INBOUND = "INBOUND";
    /**
     * SimpleDateFormat-style pattern with a 12-hour clock (hh) and an am/pm marker (a), unlike the
     * 24-hour HH in YOUTUBE_FACEBOOK_DATE_FORMAT.
     */
    public static final String DATE_FORMAT = "MM/dd/yyyy hh:mm a";

    /**
     * Twelve entries with index 0 as "Jan", so a zero-based month number selects directly: 11
     * gives "Dec".
     */
    public static final String[] MONTH = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
            "Dec" };
    /**
     * Eight entries: indexes 0 to 6 run from Sunday to Saturday, and index 7 is "Today", which
     * DATE_TODAY points at.
     */
    public static final String[] DAY_OF_WEEK = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
            "Saturday", "Today" };

    /**
     * ROW_TYPE_COUNT is 3, one more than the highest row type (2), so it equals the number of row
     * types defined here.
     */
    public static final int ROW_TYPE_TIME = 0;
    public static final int ROW_TYPE_DATE = 1;
    public static final int ROW_TYPE_EVENTS = 2;
    public static final int ROW_TYPE_COUNT = 3;

    /**
     * DAY_OF_WEEK[7] is "Today".
     */
    public static final int DATE_TODAY = 7;

    public static final String TIMEZONE = "time_zone";

    /**
     * Reminder values, in minutes as the names state: 10, 30 and 60. REMINDER_NONE (-1) and
     * REMINDER_NO_ALERT (0) fall outside that positive range and differ from each other.
     */
    public static final int REMINDER_MINUTES_10 = 10;
    public static final int REMINDER_MINUTES_30 = 30;
    public static final int REMINDER_MINUTES_60 = 60;
    public static final int REMINDER_NONE = -1;
    public static final int REMINDER_NO_ALERT = 0;
    public static final String CONVENTION_HASHTAG = "hash_tag_value";

    /**
     * Category codes 0 to 6 are distinct, with CATEGORY_VIEW_ALL taking 0.
     */
    public static final int CATEGORY_VIEW_ALL = 0;
    public static final int CATEGORY_PANELS = 1;
    public static final int CATEGORY_TALENT_SIGNING = 2;
    public static final int CATEGORY_IN_BOOTH = 3;
    public static final int CATEGORY_OFF_SITE = 4;
    public static final int CATEGORY_MY_CON = 5;
    public static final int CATEGORY_HOME = 6;

    public static final String RETURN_KEY_NOTES= "key_notes";
    /**
     * Mutable static flag: any code can set it, and every class reads the same single value for
     * the process.
     */
    public static boolean isLoginDialogShowing = false;

    /*
     * Swipe categories
     */
    public static final String CATEGORY = "category";

    /*
     * Promo Data Keys
     */

    public static final String PROMOS = "promos";
    public static final String PROMOS_DATA = "promos_data";
    public static final String PROMO_PAGE_TYPE  = "promo_page_type";
    public static final String PROMO_URL = "promo_url";
    public static final String PROMO_IMAGE_URL = "promo_image_android_full";
    public static final String PROMO_URL_TYPE_NAME = "promo_url_type_name";
    public static final String IMAGE_BYTE = "image_byte";

    /*
    ** WCBH Banners keys
     */

    public static final String WCBH_BANNERS_DATA = "WCBH_banners_data";
    public static final String WCBH_BANNER_DATA_NAME = "banner_name";
    public static final String WCBH_BANNER_DATA_LINK_URL = "banner_url";
    public static final String WCBH_BANNER_DATA_URL = "banner_image_android_full";
    /**
     * Starts with '?', so it fits a URL that has no query string yet, giving base +
     * "?access_token=" + token.
     */
    public static final String ACCESS_TOKEN_QUERY_PREFIX = "?access_token=";
    public static final String BANNERS = "banners";
    public static final String SURVEY = "SURVEY";

    public static final String BLOGS_ITEM = "item";
    public static final String BLOGS_TITLE = "title";
    /**
     * This key contains a space, unlike the other blog keys.
     */
    public static final String BLOGS_URL = "blog url";
    public static final String BLOGS_LINK = "link";
    public static final String BLOGS_DESCRIPTION = "description";
    public static final String BLOGS_CREATOR = "creator";
    public static final String BLOGS_PUBLISHED_TIME = "pubDate";

}
