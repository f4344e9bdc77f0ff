/*
 * Parses a JSON array of convention records into the static promo and banner lists and stores a
 * hashtag in shared preferences. parseConventionPromoJSONFeed clears both lists once, then handles
 * each record in turn. It reads the record's promos, hands the event data of inbound EVENTS promos
 * to EventJSONParser, saves the first active convention's hash tag, and passes the banner object
 * to parseWCBHJSONFeed, which appends to the banner list.
 */
package com.talbera.parsers;

import android.content.Context;
import android.content.SharedPreferences;

import com.talbera.dao.ConventionPromoDAO;
import com.talbera.dao.WCBHBannerDataDAO;
import com.talbera.db.DBAdapter;
import com.talbera.utils.ASCII2URLEncodingUtil;
import com.talbera.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConventionPromoJSONParser {
    private static final String DEBUG_TAG = ConventionPromoJSONParser.class.getName();

    /**
     * Stays -1 in this class and is passed as the convention id to each EventJSONParser created
     * here.
     */
    private long mConventionId = -1;

    private DBAdapter mDBAdapter;
    private Context mCtx;

    public ConventionPromoJSONParser(Context context) {
        mDBAdapter = DBAdapter.getInstance(context);
        mCtx = context;
    }

    public void parseConventionPromoJSONFeed(String ConventionPromoFeed) {
        JSONArray jArray;
        JSONObject jObj;
        try {
            JSONArray conventionsArray = new JSONArray(ConventionPromoFeed);
            // Both lists are emptied once per call, not once per record, so promos and banners
            // from every record in the array build up together.
            WCBHBannerDataDAO.mWCBHBannerDataDAOArrayList.clear();
            ConventionPromoDAO.mConventionPromoDAOArrayList.clear();
            for (int k = 0; k < conventionsArray.length(); k++) {
                JSONObject oneConventionObj = conventionsArray.getJSONObject(k);

                ConventionPromoDAO conPro;
                // promos_data holds JSON encoded as a string, so it is read with getString and
                // parsed a second time. The same holds for conventions_active_data and
                // WCBH_banners_data.
                jObj = new JSONObject(oneConventionObj.getString("promos_data"));
                jArray = jObj.getJSONArray("promos");
                if (jArray != null) {
                    int len = jArray.length();
                    for (int i = 0; i < len; i++) {
                        conPro = new ConventionPromoDAO();
                        jObj = jArray.getJSONObject(i);
                        // The image path goes through ASCII2URLEncodingUtil and is prefixed with
                        // the fixed host to form an absolute URL.
                        conPro.setPromoImageURL("https://events.example" + ASCII2URLEncodingUtil.replaceASCII2URLEncoding(jObj.getString("promo_image_android_full")));
                        conPro.setPromoURLTypeName(jObj.getString("promo_url_type_name"));
                        // INBOUND promos read a page type. An EVENTS page records its event id and
                        // hands the promo's events_data to EventJSONParser, and only a SURVEY page
                        // takes promo_url. Any other URL type takes promo_url directly.
                        if (conPro.getPromoURLTypeName().equalsIgnoreCase("INBOUND")) {
                            conPro.setPromoPageType(jObj.getString("promo_page_type"));
                            if (conPro.getPromoPageType().equalsIgnoreCase("EVENTS")) {
                                conPro.setEventID(jObj.getLong("event_id"));
                                new EventJSONParser(mConventionId, mCtx).parseEventsData(jObj.getString("events_data"));
                            }
                            if (conPro.getPromoPageType().equalsIgnoreCase("SURVEY"))
                                conPro.setPromoURL(jObj.getString("promo_url"));
                        } else {
                            conPro.setPromoURL(jObj.getString("promo_url"));
                        }
                        conPro.setPromoURLTypeName(jObj.getString("promo_url_type_name"));
                        //Add to the Convention Promo Array list
                        ConventionPromoDAO.mConventionPromoDAOArrayList.add(conPro);
                    }
                }

                JSONObject activeData = new JSONObject(oneConventionObj.getString("conventions_active_data"));
                JSONArray activeConventions = activeData.getJSONArray("conventions_active");

                // A record with no active convention skips the hashtag and its banners, although
                // its promos were already added above.
                if (activeConventions == null || activeConventions.length() == 0)
                    continue;
                JSONObject activeConvention = activeConventions.getJSONObject(0);

                // Only the first active convention's hash_tag_value is saved, and commit writes it
                // synchronously.
                SharedPreferences sharedPrefs = mCtx.getSharedPreferences("dc_comics_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

                // A missing hash_tag_value is caught here, so this record's banners are still
                // parsed.
                try {
                    prefsEditor.putString("hash_tag_value", activeConvention.getString("hash_tag_value"));
                    prefsEditor.commit();
                    Logger.debug("hashtag", "hastag=" + activeConvention.getString("hash_tag_value"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject WCBHjobj = new JSONObject(oneConventionObj.getString("WCBH_banners_data"));
                parseWCBHJSONFeed(WCBHjobj);
            }


        } catch (JSONException e)

        {
            // A JSONException, such as a missing promos_data or promo_url key, ends the whole
            // loop. Records already handled keep their list entries.
            e.printStackTrace();
        }

    }

    /**
     * Appends one WCBHBannerDataDAO per element of the banners array, building the image URL the
     * same way as promo images. A missing key in any banner stops the rest of that array, but
     * earlier banners stay in the list.
     */
    public void parseWCBHJSONFeed(JSONObject wcbhBannerJsonObject) {
        JSONArray jArray;
        JSONObject jsonObject;
        try {
            jArray = wcbhBannerJsonObject.getJSONArray("banners");
            WCBHBannerDataDAO BannerData;
            if (jArray != null) {
                int len = jArray.length();
                for (int i = 0; i < len; i++) {
                    BannerData = new WCBHBannerDataDAO();
                    jsonObject = jArray.getJSONObject(i);
                    BannerData.setWCBHBannerURL("https://events.example" + ASCII2URLEncodingUtil.replaceASCII2URLEncoding(jsonObject.getString("banner_image_android_full")));
                    BannerData.setWCBHBannerName(jsonObject.getString("banner_name"));
                    BannerData.setWCBHBannersLinkURl(jsonObject.getString("banner_url"));
                    WCBHBannerDataDAO.mWCBHBannerDataDAOArrayList.add(BannerData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
