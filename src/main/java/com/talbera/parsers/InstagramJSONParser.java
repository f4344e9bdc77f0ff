/*
 * Builds the static InstagramDAO list from a JSON object whose data array holds media items. Each
 * call replaces the list with a new empty one, so it reflects only the latest feed. Each item
 * supplies its id, liked flag, creation time, three image URLs, like count and comments.
 */
package com.talbera.parsers;

import com.talbera.dao.InstagramDAO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InstagramJSONParser {
    public void parseInstagramJSONFeed(String instagramFeed) {
        // A new list is assigned, so code still holding the old list reference keeps the previous
        // items.
        InstagramDAO.mInstagramDAOArrayList = new ArrayList<>();
        InstagramDAO.mInstagramDAOArrayList.clear();
        try {
            // nextValue is cast to JSONObject, so a feed whose top level is an array throws
            // ClassCastException. The outer Exception handler catches it and the list stays empty.
            JSONObject jObj = (JSONObject) new JSONTokener(instagramFeed).nextValue();
            JSONArray jArray = jObj.getJSONArray("data");
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        InstagramDAO instagramDAO = new InstagramDAO();
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        instagramDAO.setId(jsonObject.getString("id"));

                        // The same element is parsed again from its string form; jObj and
                        // jsonObject hold the same fields.
                        jObj = new JSONObject(jArray.getString(i));
                        instagramDAO.setUserLiked(jObj.getBoolean("user_has_liked"));
                        instagramDAO.setCreatedTime(jObj.getString("created_time"));
                        instagramDAO.setStandResolutionImageURL(jObj.getJSONObject("images").getJSONObject("standard_resolution").getString("url"));
                        instagramDAO.setLowResolutionImageURL(jObj.getJSONObject("images").getJSONObject("low_resolution").getString("url"));
                        instagramDAO.setThumbnailImageURL(jObj.getJSONObject("images").getJSONObject("thumbnail").getString("url"));
                        instagramDAO.setLikesCount(jObj.getJSONObject("likes").getInt("count"));

                        JSONArray commentsArray = jObj.getJSONObject("comments").getJSONArray("data");
                        // Each comment appends its text, user name and profile picture to the
                        // three parallel lists.
                        for (int j = 0; j < commentsArray.length(); j++) {
                            JSONObject commentsObj = new JSONObject(commentsArray.get(j).toString());
                            instagramDAO.addComment(commentsObj.getString("text"));
                            commentsObj = new JSONObject(commentsObj.getString("from"));
                            instagramDAO.addUserProfileName(commentsObj.getString("username"));
                            instagramDAO.addUserProfilePicURL(commentsObj.getString("profile_picture"));
                        }
                        InstagramDAO.mInstagramDAOArrayList.add(instagramDAO);
                    } catch (Exception e) {
                        // This entry is skipped; the entries after it are still read.
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
