/*
 * Imports convention event data from a JSON feed into the local database through the shared
 * DBAdapter. parseEventJSONFeed runs four passes over the same feed string in a fixed order. They
 * store the active convention's name in preferences, delete listed events, flag listed events
 * inactive, and then insert or update the listed events. The passes use the mJObj and mJArray
 * fields as scratch state, and each one reparses the feed from the top.
 */
package com.talbera.parsers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.talbera.connection.HTTPConnection;
import com.talbera.dao.EventDAO;
import com.talbera.db.DBAdapter;
import com.talbera.utils.Constants;
import com.talbera.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventJSONParser {
    private static final String DEBUG_TAG = EventJSONParser.class.getName();

    /**
     * Read only by reloadJSONFeed, where -1 means no convention_id parameter is sent.
     */
    private long mConventionId = -1;
    /**
     * Holds the feed given to parseEventJSONFeed; reloadJSONFeed replaces it with a non-empty
     * response.
     */
    private String mJSONFeed;
    /**
     * Scratch values overwritten by every parse method; they carry nothing from one call to the
     * next.
     */
    private JSONObject mJObj;
    private JSONArray mJArray;

    /**
     * Rebuilt on each parseEventsDeleteData call; holds the id and name of each deleted row.
     */
    private List<EventDAO> mEventDelete;

    private DBAdapter mDBAdapter;
    private Context mContext;

    public EventJSONParser(long conventionId, Context context) {
        mDBAdapter = DBAdapter.getInstance(context);
        mContext = context;
        mConventionId = conventionId;
    }

    /**
     * Deletions and inactive flags are applied before parseEventsData writes the current events.
     * Each pass catches its own JSONException, so a bad section does not stop the later passes.
     */
    public void parseEventJSONFeed(String jsonFeed) {
        mJSONFeed = jsonFeed;
        parseConventionsData(mJSONFeed);
        parseEventsDeleteData(mJSONFeed);
        parseEventsInactiveData(mJSONFeed);
        parseEventsData(mJSONFeed);
    }

    private void parseConventionsData(String jsonFeed) {
        try {
            mJObj = new JSONObject(jsonFeed);
            // conventions_active_data is a JSON string, so it is parsed a second time.
            mJObj = new JSONObject(mJObj.getString("conventions_active_data"));
            mJArray = mJObj.getJSONArray("conventions_active");
            if (mJArray != null) {
                int len = mJArray.length();
                Logger.debug(DEBUG_TAG, "JSON Conventions Array length : " + len);

                int activeConventionId = 0;
                for (int i = 0; i < len; i++) {
                    mJObj = mJArray.getJSONObject(i);
                    // With several active conventions, each one overwrites the stored name, so the
                    // last one wins. activeConventionId ends as the last id, or 0 if the array is
                    // empty.
                    activeConventionId = Integer.parseInt(mJObj.getString("convention_id"));
                    SharedPreferences myPrefs = mContext.getSharedPreferences("dc_comics_pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = myPrefs.edit();
                    prefsEditor.putString("convention_name", mJObj.getString("convention_name"));
                    Logger.info(this.getClass().getName(), "Convention Name : " + mJObj.getString("convention_name"));
                    // This read can still show the previous name, because the editor's change is
                    // not visible until commit.
                    Logger.info(this.getClass().getName(), "Get Pref : " + myPrefs.getString("convention_name", "DC EVENTS"));
                    prefsEditor.commit();
                }
                try {
                    mDBAdapter.open();
                    Logger.info(DEBUG_TAG, "Convention ID: " + activeConventionId);
                    Cursor cursor = null;
                    int count = 0;
                    // The cursor is counted for the log and closed; its rows are not read.
                    if ((cursor = mDBAdapter.getConventionID()) != null) {
                        count = cursor.getCount();
                        cursor.close();
                    }
                    Logger.info(DEBUG_TAG, "Convention cursor count: " + count);
                } finally {
                    mDBAdapter.close();
                }
                mDBAdapter.deleteAllInactiveEvents(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A feed starting with "Missing" is only logged. Otherwise, for each event_id under
     * events_delete_data, matching rows are copied into mEventDelete and the event is deleted.
     */
    private void parseEventsDeleteData(String jsonFeed) {
        Logger.info(DEBUG_TAG, "jsonFeed: " + jsonFeed);
        if (jsonFeed.startsWith("Missing")) {
            Logger.info(DEBUG_TAG, "jsonFeed: " + jsonFeed);
        } else {
            try {
                mJObj = new JSONObject(jsonFeed);
                mJObj = new JSONObject(mJObj.getString("events_delete_data"));
                mJArray = mJObj.getJSONArray("events_delete");
                mEventDelete = new ArrayList<EventDAO>();
                if (mJArray != null) {
                    int len = mJArray.length();
                    Logger.debug(DEBUG_TAG, "JSON Event Delete Array length : " + len);
                    for (int i = 0; i < len; i++) {
                        mJObj = mJArray.getJSONObject(i);
                        long eventID = Long.parseLong(mJObj.getString("event_id"));
                        try {
                            mDBAdapter.open();
                            Cursor cursor = null;
                            EventDAO event;
                            // moveToFirst guards the do-while, so the body runs only when the
                            // query returned a row.
                            if ((cursor = mDBAdapter.getEvent(eventID)) != null && cursor.moveToFirst()) {
                                do {

                                    event = new EventDAO();
                                    event.setID(cursor.getLong(cursor.getColumnIndex("event_id")));
                                    event.setName(cursor.getString(cursor.getColumnIndex("event_name")));

                                    mEventDelete.add(event);
                                    mDBAdapter.deleteEvent(eventID);
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        } finally {
                            mDBAdapter.close();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flags every event listed under events_inactive_data as inactive, opening and closing the
     * adapter around each update. It returns how many ids were listed, or 0 after a JSONException
     * even if some events were already flagged. parseEventJSONFeed ignores the count.
     */
    private int parseEventsInactiveData(String jsonFeed) {
        try {
            mJObj = new JSONObject(jsonFeed);
            mJObj = new JSONObject(mJObj.getString("events_inactive_data"));
            mJArray = mJObj.getJSONArray("events_inactive");
            if (mJArray != null) {
                int length = mJArray.length();
                Logger.debug(DEBUG_TAG, "JSON Event Inactive Array length : " + length);
                long eventID;
                for (int i = 0; i < length; i++) {
                    mJObj = mJArray.getJSONObject(i);
                    eventID = Long.parseLong(mJObj.getString("event_id"));

                    try {
                        mDBAdapter.open();
                        mDBAdapter.updateEventInActive(eventID, true);
                    } finally {
                        mDBAdapter.close();
                    }
                }
                return length;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads an events array either from an events_data string inside the feed or, when that key is
     * absent, from the feed's top level. This lets it also accept the inner events_data content
     * that ConventionPromoJSONParser passes in. Each event is updated if a row with its id exists
     * and added otherwise, with the adapter kept open throughout. Returns the number of events
     * read, or 0 after a JSONException.
     */
    public int parseEventsData(String jsonFeed) {
        mDBAdapter.open();
        try {
            mJObj = new JSONObject(jsonFeed);
            try {
                // If events_data is missing, the catch leaves mJObj as the whole feed object.
                mJObj = new JSONObject(mJObj.getString("events_data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mJArray = mJObj.getJSONArray("events");
            if (mJArray != null) {
                int len = mJArray.length();
                Logger.debug(DEBUG_TAG, "JSON Events Array length : " + len);
                for (int i = 0; i < len; i++) {
                    EventDAO event = new EventDAO();
                    mJObj = mJArray.getJSONObject(i);
                    event.setID(Long.parseLong(mJObj.getString("event_id")));
                    event.setName(mJObj.getString("event_name"));
                    event.setCategoryID(Integer.parseInt(mJObj.getString("event_category_id")));
                    event.setCategoryName(mJObj.getString("event_category_name"));
                    event.setConventionID(Long.parseLong(mJObj.getString("convention_id")));
                    // Windows line breaks in the description are stored as "~".
                    event.setDescription(mJObj.getString("event_description").replace("\r\n", "~"));

                    // Dates are split at the space into date and time. The time is cut at its last
                    // colon, so a time part of 10:30:00 stores 10:30.
                    String[] date = mJObj.getString("event_start_date").split(" ");
                    event.setStartDate(date[0]);
                    event.setStartTime(date[1].substring(0, (date[1].lastIndexOf(":"))));

                    date = mJObj.getString("event_end_date").split(" ");
                    event.setEndDate(date[0]);
                    event.setEndTime(date[1].substring(0, (date[1].lastIndexOf(":"))));
                    event.setUTCStartTime(mJObj.getString("event_start_date_utc"));
                    event.setUTCEndTime(mJObj.getString("event_end_date_utc"));
                    event.setLength(mJObj.getString("event_length"));
                    event.setLocation(mJObj.getString("event_location"));
                    event.setUpdatedDate(mJObj.getString("event_updated_date"));
                    event.setReminder(Constants.REMINDER_NONE);
                    event.setInActive(false);
                    // mJObj now points at the nested CompanyDetails object, and only its
                    // company_image is kept, as the event image.
                    mJObj = mJObj.getJSONObject("CompanyDetails");
                    event.setImageUrl(mJObj.getString("company_image"));

                    // A lookup by id chooses between updating an existing row and inserting a new
                    // one, so an id already stored takes the update path.
                    Cursor cursor = mDBAdapter.getEvent(event.getID());
                    if (cursor != null && cursor.moveToFirst()) {
                        mDBAdapter.updateEvent(event, false);
                    } else {
                        mDBAdapter.addEvent(event);
                    }
                    cursor.close();
                }
                return len;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            mDBAdapter.close();
        }
        return 0;
    }

    /**
     * POSTs a form-encoded request naming the json format and the getAllEventByConventionID
     * method, for example format=json&method=getAllEventByConventionID&convention_id=12.
     * convention_id is added only when an id was given. The trimmed response replaces mJSONFeed
     * when it is not empty and is not parsed here.
     */
    private void reloadJSONFeed() {
        HTTPConnection mHttpConnection = new HTTPConnection();
        String param = "";
        try {
            param = "format=" + URLEncoder.encode("json", "UTF-8") + "&method=" + URLEncoder.encode("getAllEventByConventionID", "UTF-8");
            if (mConventionId != -1)
                param += "&convention_id=" + mConventionId;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String response = mHttpConnection.executePostRequest("https://events.example/WS/WSHandler.php", param).trim();
        Logger.debug(DEBUG_TAG, "reloadJSONFeed() response : " + response);
        if (response != null && response.length() > 0) {
            mJSONFeed = response;
        }
    }

}
