/*
 * Converts a JSON object's entries array into AllBuzzDAO objects and appends them to the shared
 * AllBuzzDAO.allBuzzDAOArrayList, which is not cleared here. Each entry takes its description from
 * title, its title from author.name, its link from alternate and its feed id from id.
 */
package com.talbera.parsers;

import com.talbera.dao.AllBuzzDAO;
import com.talbera.utils.Constants;
import com.talbera.utils.DateFormatter;
import com.talbera.utils.GlobalConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookJSONParser {
    public void parseFacebookJSONFeed(String facebookFeed) {
        JSONArray jArray;
        JSONObject jObj;
        try {
            jObj = new JSONObject(facebookFeed);
            jArray = jObj.getJSONArray("entries");
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    AllBuzzDAO allBuzzDAO = new AllBuzzDAO();
                    jObj = jArray.getJSONObject(i);
                    // A missing title only leaves the description unset. A missing id, alternate,
                    // published or author name skips the entry.
                    try {
                        allBuzzDAO.setDescription(jObj.getString("title"));
                    } catch (JSONException jse) {
                        jse.printStackTrace();
                    }
                    allBuzzDAO.setFeedID(jObj.getString("id"));
                    allBuzzDAO.setLink(jObj.getString("alternate"));

                    // published is an ISO timestamp converted to milliseconds. A configured offset
                    // is then subtracted and the difference stored as a decimal string.
                    String publishedTime = String.valueOf(Long.valueOf(DateFormatter.convertISODateToMillis(jObj.getString("published"))) - GlobalConfig.DCE_BUZZ_TIMEZONE_OFFSET_FACEBOOK);
                    allBuzzDAO.setPublishedTime(publishedTime);
                    allBuzzDAO.setTitle(jObj.getJSONObject("author").getString("name"));
                    // 1 marks a Facebook entry
                    allBuzzDAO.setType(Constants.BUZZ_TYPE_FACEBOOK);
                    AllBuzzDAO.allBuzzDAOArrayList.add(allBuzzDAO);
                } catch (Exception e) {
                    // This entry is skipped; the entries after it are still read.
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // Only a feed that is not a JSON object or lacks entries reaches this handler, and
            // then nothing is added.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
