/*
 * Feeds ConventionPromoJSONParser an array of two conventions built by convention. It checks the
 * two DAO static lists, the event stored through DBAdapter, and the hash tag saved in shared
 * preferences. Host.setUp runs before each test so those lists and the database start empty.
 */
package com.talbera.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talbera.Host;
import com.talbera.dao.ConventionPromoDAO;
import com.talbera.dao.WCBHBannerDataDAO;
import com.talbera.db.DBAdapter;
import com.talbera.utils.CommonUtil;
import com.talbera.utils.Constants;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConventionPromoJSONParserTest {

	/**
	 * One event of convention 4 with id 7, the id the EVENTS promo points at.
	 */
	private static final String EVENT = "{'event_id':'7','event_name':'Panel','event_category_id':'1',"
			+ "'event_category_name':'Panels','convention_id':'4','event_description':'d',"
			+ "'event_start_date':'2030-01-02 10:00:00','event_end_date':'2030-01-02 11:00:00',"
			+ "'event_start_date_utc':'2030-01-02 18:00:00','event_end_date_utc':'2030-01-02 19:00:00',"
			+ "'event_length':'60','event_location':'Hall','event_updated_date':'2026-01-01 00:00:00',"
			+ "'CompanyDetails':{'company_image':'/c.png'}}";

	/**
	 * Builds one convention with an active id and hash tag, the given promos, and one banner whose
	 * image path and link both carry the banner name. The single quotes are swapped for double
	 * quotes before parsing, so no value may contain an apostrophe.
	 */
	private static String convention(String hashTag, String promos, String banner) {
		return "{'conventions_active_data':{'conventions_active':[{'convention_id':'4','hash_tag_value':'" + hashTag
				+ "'}]},'promos_data':{'promos':[" + promos + "]},'WCBH_banners_data':{'banners':[{'banner_name':'"
				+ banner + "','banner_image_android_full':'/b/" + banner + ".png','banner_url':'https://x/" + banner + "'}]}}";
	}

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** Rule: EVENTS promos keep their event id and store the event, SURVEY and OUTBOUND ones their URL; banners of every convention, the last hash tag. */
	@Test
	public void parsesThreePromoKindsBannersAndHashTag() {
		Context context = RuntimeEnvironment.getApplication();
		// Convention "#A" holds the EVENTS and SURVEY promos and banner "one". "#B" holds the
		// OUTBOUND promo and banner "two". The space in "a b.png" checks that image paths are
		// URL-encoded.
		String feed = ("[" + convention("#A", "{'promo_image_android_full':'/p/a b.png','promo_url_type_name':'INBOUND',"
				+ "'promo_page_type':'EVENTS','event_id':'7','events_data':{'events':[" + EVENT + "]}},"
				+ "{'promo_image_android_full':'/p/s.png','promo_url_type_name':'INBOUND','promo_page_type':'SURVEY',"
				+ "'promo_url':'https://x/survey'}", "one") + ","
				+ convention("#B", "{'promo_image_android_full':'/p/o.png','promo_url_type_name':'OUTBOUND',"
						+ "'promo_url':'https://x/out'}", "two") + "]").replace('\'', '"');
		ConventionPromoJSONParser parser = new ConventionPromoJSONParser(context);
		parser.parseConventionPromoJSONFeed(feed);
		// A second parse of the same feed must leave 3 promos, 2 banners and one stored event, not
		// double them.
		parser.parseConventionPromoJSONFeed(feed);

		List<ConventionPromoDAO> promos = ConventionPromoDAO.mConventionPromoDAOArrayList;
		assertEquals(3, promos.size());
		// The relative image path gains the events host, and its space becomes %20.
		assertEquals("https://events.example/p/a%20b.png", promos.get(0).getPromoImageURL());
		assertEquals(Long.valueOf(7), promos.get(0).getEventID());
		// An EVENTS promo leads to its event by id, so it carries no URL.
		assertNull(promos.get(0).getPromoURL());
		// getEventCount(4) counts the rows of convention 4. A count of 1 shows the nested event
		// was written once despite the two parses.
		assertEquals(1, DBAdapter.getInstance(context).getEventCount(4));
		assertEquals("SURVEY", promos.get(1).getPromoPageType());
		assertEquals("https://x/survey", promos.get(1).getPromoURL());
		assertEquals("OUTBOUND", promos.get(2).getPromoURLTypeName());
		assertEquals("https://x/out", promos.get(2).getPromoURL());

		List<WCBHBannerDataDAO> banners = WCBHBannerDataDAO.mWCBHBannerDataDAOArrayList;
		assertEquals(2, banners.size());
		// Index 1 is the second convention's banner, so banners are collected from every
		// convention in feed order.
		assertEquals("https://events.example/b/two.png", banners.get(1).getWCBHBannerURL());
		assertEquals("https://x/two", banners.get(1).getWCBHBannersLinkURl());
		// The second convention's tag replaces the first, so the last tag parsed is the one kept.
		assertEquals("#B", CommonUtil.getStringFromSharedPreference(Constants.CONVENTION_HASHTAG, null, context));
	}
}
