/*
 * Turns a JSON array of tweets into AllBuzzDAO entries and appends them to the shared
 * AllBuzzDAO.allBuzzDAOArrayList, which is not cleared here. Each tweet supplies the published
 * time from created_at, the description from text and the link from its id. Its user object
 * supplies the title and thumbnail.
 */
package com.talbera.parsers;

import com.talbera.dao.AllBuzzDAO;
import com.talbera.utils.Constants;
import com.talbera.utils.DateFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterJSONParser {
    public void parseTwitterJSONFeed(String twitterFeed) {
        JSONArray jArray;
        JSONObject jObj;
        try {
            jArray = new JSONArray(twitterFeed);
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    AllBuzzDAO allBuzzDAO = new AllBuzzDAO();
                    jObj = jArray.getJSONObject(i);
                    allBuzzDAO.setPublishedTime(DateFormatter.convertDateToMillis(jObj.getString("created_at")));
                    allBuzzDAO.setDescription(jObj.getString("text"));
                    // The link is the fixed statuses prefix followed by the tweet id, so id 42
                    // ends in /statuses/42.
                    allBuzzDAO.setLink("https://twitter.com/example/statuses/" + jObj.getString("id"));

                    // jObj switches to the nested user object, so the tweet's own fields must be
                    // read before this line.
                    jObj = jObj.getJSONObject("user");
                    allBuzzDAO.setTitle(jObj.getString("name"));
                    allBuzzDAO.setThumbnailURL(jObj.getString("profile_image_url"));

                    // 3 marks a Twitter entry
                    allBuzzDAO.setType(Constants.BUZZ_TYPE_TWITTER);
                    AllBuzzDAO.allBuzzDAOArrayList.add(allBuzzDAO);
                } catch (Exception e) {
                    // This entry is skipped; the entries after it are still read.
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
