/*
 * Downloads seven feeds one after another and turns each into AllBuzzDAO rows stored under a buzz
 * type number. storeFeed does the work for one feed: it downloads, resets the static
 * AllBuzzDAO.allBuzzDAOArrayList, and picks a parser by type. The YouTube parsers here append to
 * that list, and storeFeed then hands whatever the list holds to DBAdapter. Because the list is
 * one static shared by every feed, two runs must not overlap.
 */
package com.talbera.utils;

import android.content.Context;

import com.talbera.connection.HTTPConnection;
import com.talbera.dao.AllBuzzDAO;
import com.talbera.db.DBAdapter;
import com.talbera.parsers.BlogFeedXMLParser;
import com.talbera.parsers.FacebookJSONParser;
import com.talbera.parsers.TwitterJSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads every buzz feed GlobalConfig names and stores each under its buzz type. A feed that
 * fails to download or parse leaves the others, and its own stored rows, as they are.
 */
public class GetBuzzData {

	private static final String DEBUG_TAG = GetBuzzData.class.getName();

	/**
	 * One connection object serves all seven downloads of a run.
	 */
	private final HTTPConnection mHttpConnection = new HTTPConnection();

	public void getAllBUZZDataFromServers(Context context) {
		DBAdapter dbAdapter = DBAdapter.getInstance(context);
		storeFeed(dbAdapter, GlobalConfig.DCE_BUZZ_FACEBOOK_FEED, Constants.BUZZ_TYPE_FACEBOOK);
		storeFeed(dbAdapter, GlobalConfig.DCE_BUZZ_TWITTER_FEED, Constants.BUZZ_TYPE_TWITTER);
		storeFeed(dbAdapter, GlobalConfig.DCE_BUZZ_BLOGS_DC_COMICS_FEED, Constants.BUZZ_TYPE_BLOGS_DC_COMICS);
		storeFeed(dbAdapter, GlobalConfig.DCE_BUZZ_BLOGS_MAD_MAGAZINE_FEED, Constants.BUZZ_TYPE_BLOGS_MAD_MAGAZINE);
		storeFeed(dbAdapter, GlobalConfig.DCE_BUZZ_BLOGS_VERTIGO_COMICS_FEED, Constants.BUZZ_TYPE_BLOGS_VERTIGO_COMICS);
		storeFeed(dbAdapter, GlobalConfig.DCE_BUZZ_YOUTUBE_FEED, Constants.BUZZ_TYPE_YOUTUBE);
		storeFeed(dbAdapter, GlobalConfig.DCE_BUZZ_CAFC_FEED, Constants.BUZZ_TYPE_CAFC_YOUTUBE);
	}

	private void storeFeed(DBAdapter dbAdapter, String url, int type) {
		// An empty response counts as a failed download. Nothing is parsed, and the rows already
		// stored for this type stay as they are.
		String response = mHttpConnection.getDataFromServer(url);
		if (response.length() == 0) {
			Logger.warn(DEBUG_TAG, "No data from " + url);
			return;
		}
		// A fresh list for each feed keeps the previous feed's rows from being stored again under
		// this type.
		AllBuzzDAO.allBuzzDAOArrayList = new ArrayList<AllBuzzDAO>();
		try {
			switch (type) {
			case Constants.BUZZ_TYPE_FACEBOOK:
				new FacebookJSONParser().parseFacebookJSONFeed(response);
				break;
			case Constants.BUZZ_TYPE_TWITTER:
				new TwitterJSONParser().parseTwitterJSONFeed(response);
				break;
			case Constants.BUZZ_TYPE_YOUTUBE:
				parseYouTubeFeed(response);
				break;
			case Constants.BUZZ_TYPE_CAFC_YOUTUBE:
				parseCAFCFeed(response);
				break;
			// The three blog types have no case of their own and all reach the XML parser here. So
			// would any type number not matched above.
			default:
				new BlogFeedXMLParser().parseBlogFeeds(response);
				break;
			}
		} catch (Exception e) {
			Logger.error(DEBUG_TAG, "Feed " + url + " unreadable: " + e);
			return;
		}
		// A feed that parsed to no entries never opens the database, so insertBuzzData is not
		// called for its type.
		if (AllBuzzDAO.allBuzzDAOArrayList.isEmpty()) {
			return;
		}
		// close runs in finally, so the adapter is closed even when open or the insert throws.
		// That exception is not caught here: it leaves getAllBUZZDataFromServers, and the feeds
		// after this one are not fetched.
		try {
			dbAdapter.open();
			dbAdapter.insertBuzzData(AllBuzzDAO.allBuzzDAOArrayList, type);
		} finally {
			dbAdapter.close();
		}
	}

	/** The channel's uploads: data.items[], each with title, description, uploaded, thumbnail and player. */
	private void parseYouTubeFeed(String response) throws JSONException {
		// getJSONObject and getJSONArray throw when a key is absent. One item lacking its
		// thumbnail or player object therefore fails the entire feed.
		JSONArray items = new JSONObject(response).getJSONObject(Constants.YOUTUBE_DATA).getJSONArray(Constants.YOUTUBE_ITEMS);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			AllBuzzDAO buzz = new AllBuzzDAO();
			buzz.setFeedID(item.getString(Constants.YOUTUBE_VIDEO_ID));
			// Every item gets the same fixed title constant. The video's own title is stored as
			// the description.
			buzz.setTitle(Constants.YOUTUBE_TITLE_DC_ENTERTAINMENT);
			buzz.setDescription(item.getString(Constants.YOUTUBE_TITLE));
			buzz.setThumbnailURL(item.getJSONObject(Constants.YOUTUBE_THUMBNAIL).getString(Constants.YOUTUBE_THUMBNAIL_HQ));
			buzz.setLink(item.getJSONObject(Constants.YOUTUBE_PLAYER).getString(Constants.YOUTUBE_PLAYER_DEFAULT));
			buzz.setPublishedTime(shiftedTime(item.getString(Constants.YOUTUBE_UPLOADED)));
			buzz.setType(Constants.BUZZ_TYPE_YOUTUBE);
			AllBuzzDAO.allBuzzDAOArrayList.add(buzz);
		}
	}

	/** The CAFC playlist: feed.entry[], values under "$t" and the media group. */
	private void parseCAFCFeed(String response) throws JSONException {
		// The id, description and published time are objects whose text sits under YOUTUBE_KEY.
		// Credit, thumbnail and link are arrays of which only index 0 is read, so an empty array
		// throws and fails the feed.
		JSONArray entries = new JSONObject(response).getJSONObject(Constants.YOUTUBE_FEED).getJSONArray(Constants.YOUTUBE_ENTRY);
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			JSONObject group = entry.getJSONObject(Constants.YOUTUBE_MEDIA_GROUP_TAG);
			AllBuzzDAO buzz = new AllBuzzDAO();
			buzz.setFeedID(entry.getJSONObject(Constants.YOUTUBE_VIDEO_ID).getString(Constants.YOUTUBE_KEY));
			buzz.setTitle(group.getJSONArray(Constants.YOUTUBE_MEDIA_CREDIT_TAG).getJSONObject(0).getString(Constants.YOUTUBE_CAFC_TITLE));
			buzz.setDescription(group.getJSONObject(Constants.YOUTUBE_CAFC_CONTENT).getString(Constants.YOUTUBE_KEY));
			buzz.setThumbnailURL(group.getJSONArray(Constants.YOUTUBE_CAFC_THUMBNAIL).getJSONObject(0).getString(Constants.YOUTUBE_THUMBNAIL_URL));
			buzz.setLink(entry.getJSONArray(Constants.YOUTUBE_VIDEO_LINK).getJSONObject(0).getString(Constants.YOUTUBE_VIDEO_LINK_HREF));
			buzz.setPublishedTime(shiftedTime(group.getJSONObject(Constants.YOUTUBE_CAFC_PUBLISHED_TIME).getString(Constants.YOUTUBE_KEY)));
			buzz.setType(Constants.BUZZ_TYPE_CAFC_YOUTUBE);
			AllBuzzDAO.allBuzzDAOArrayList.add(buzz);
		}
	}

	/** YouTube times are ISO dates in UTC, shifted like the Facebook ones. */
	private static String shiftedTime(String isoDate) {
		// convertISODateToMillis returns a String here, so the value is parsed, shifted and turned
		// back into a String. With the 28,800,000 ms offset, an upload at 20:00 UTC is stored as
		// the millis of 12:00 that day.
		return String.valueOf(Long.parseLong(DateFormatter.convertISODateToMillis(isoDate)) - GlobalConfig.DCE_BUZZ_TIMEZONE_OFFSET_FACEBOOK);
	}
}
