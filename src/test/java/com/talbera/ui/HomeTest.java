/*
 * Robolectric tests of the home screen and the sections it opens: loading convention info into
 * shared preferences, saving banner images to external storage, the promo pages, the section
 * buttons and their analytics log lines, offline start-up, the banner buttons of
 * WeCanBeHeroesActivity and the shop links. loadHome builds HomeActivity and waits for
 * HomeActivity.BannerFlag plus one loaded page per entry of
 * ConventionPromoDAO.mConventionPromoDAOArrayList; next takes the next started intent and checks
 * its target class. Network presence is switched through the shadow ConnectivityManager, and the
 * kept answer and banner files carry over between home loads within a test.
 */
package com.talbera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talbera.Host;
import com.talbera.dao.ConventionPromoDAO;
import com.talbera.utils.CommonUtil;
import com.talbera.utils.Constants;
import com.talbera.utils.GlobalConfig;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// External storage reports as mounted; the banner file checks below expect it to be.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static HomeActivity loadHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup pages = home.findViewById(R.id.pages);
		// Home counts as loaded when the flag is set and every promo entry has a page with a
		// drawable; with no promos, 0 pages satisfies it.
		Host.waitUntil("home's load and promo images", () -> {
			if (!HomeActivity.BannerFlag || pages.getChildCount() != ConventionPromoDAO.mConventionPromoDAOArrayList.size())
				return false;
			for (int i = 0; i < pages.getChildCount(); i++)
				if (((ImageView) pages.getChildAt(i).findViewById(R.id.image_view)).getDrawable() == null)
					return false;
			return true;
		});
		return home;
	}

	static Intent next(android.app.Activity activity, Class<?> expected) {
		// Each call takes the next intent from Robolectric's queue, so calls must follow the
		// clicks one for one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void setNetwork(android.net.NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo means no active network, which the app sees as offline.
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** The download keeps the answer, saves the banners, sets the flag and shows tappable promos. */
	@Test
	public void homeLoadsConventionInfoAndShowsPromos() {
		HomeActivity home = loadHome();
		// The downloaded convention answer is kept as a string under CONVENTION_INFO_JSTR; the
		// offline test later shows this kept copy in use.
		assertTrue(CommonUtil.getStringFromSharedPreference(Constants.CONVENTION_INFO_JSTR, "", home)
				.contains("Metro Comic Con"));
		// Banners are saved by index as 000.png, 001.png and so on; a non-zero length shows the
		// bytes were written.
		File banners = new File(Environment.getExternalStorageDirectory(), "TalbeRa/WCBHBanners");
		assertTrue(new File(banners, "000.png").length() > 0);
		assertTrue(new File(banners, "001.png").length() > 0);

		ViewGroup pages = home.findViewById(R.id.pages);
		assertEquals(3, pages.getChildCount());
		// The three pages open three kinds of target: an event promo opens EventDetailsActivity
		// with its event id (101), a link promo opens its own URL in WebViewActivity, and the
		// third opens GlobalConfig.DCE_SHOP_NEW_52.
		pages.getChildAt(0).performClick();
		assertEquals(101L, next(home, EventDetailsActivity.class).getLongExtra(Constants.EVENT_ID, 0));
		pages.getChildAt(1).performClick();
		assertEquals("https://events.example/survey", next(home, WebViewActivity.class).getStringExtra(Constants.LINK));
		pages.getChildAt(2).performClick();
		assertEquals(GlobalConfig.DCE_SHOP_NEW_52, next(home, WebViewActivity.class).getStringExtra(Constants.LINK));
	}

	/** Each home button opens its section and logs its Flurry event. */
	@Test
	public void homeButtonsOpenSectionsAndLogEvents() {
		HomeActivity home = loadHome();
		int[] ids = { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton5, R.id.next_btn };
		Class<?>[] targets = { ConventionsActivity.class, EventsActivity.class, BuzzActivity.class,
				ShopDCEntertainmentActivity.class, WeCanBeHeroesActivity.class };
		int[] events = { R.string.flurry_home_events, R.string.flurry_home_mycon, R.string.flurry_home_buzz,
				R.string.flurry_home_shop, R.string.flurry_home_wcbh };
		// ids, targets and events are parallel arrays; entry i of each belongs to the same button.
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			Intent intent = next(home, targets[i]);
			// Only the second button's target, EventsActivity, is checked for a category, and it
			// must be CATEGORY_MY_CON.
			if (i == 1)
				assertEquals(Constants.CATEGORY_MY_CON, intent.getIntExtra(Constants.CATEGORY, -1));
			String logged = "event: " + home.getString(events[i]);
			// Each click must leave a log line under the FlurryAgent tag reading "event: " plus
			// the button's event name.
			assertTrue(logged, ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals(logged)));
		}
	}

	/** Offline, the flag is set so We Can Be Heroes shows its empty view; later the kept answer is shown. */
	@Test
	public void offlineHomeReleasesHeroesAndShowsKeptPromos() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored midway.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		setNetwork(null);
		HomeActivity home = loadHome();
		// Offline with nothing kept there are no promo pages, yet loadHome returned, so BannerFlag
		// was still set.
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.pages)).getChildCount());
		home.findViewById(R.id.next_btn).performClick();
		WeCanBeHeroesActivity heroes = Robolectric
				.buildActivity(WeCanBeHeroesActivity.class, next(home, WeCanBeHeroesActivity.class)).setup().get();
		// With the flag set, WeCanBeHeroesActivity finishes loading and shows its empty view and
		// no buttons.
		Host.waitUntil("heroes load", () -> heroes.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ViewGroup) heroes.findViewById(R.id.WCBHLayout)).getChildCount());

		// One online load stores the answer; the offline load after it then shows the three kept
		// promos.
		setNetwork(online);
		loadHome();
		setNetwork(null);
		home = loadHome();
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.pages)).getChildCount());
	}

	/** One button per saved banner, with its image (none when the folder is gone); a click opens the banner's link. */
	@Test
	public void heroesShowOneButtonPerBanner() {
		HomeActivity home = loadHome();
		home.findViewById(R.id.next_btn).performClick();
		WeCanBeHeroesActivity heroes = Robolectric
				.buildActivity(WeCanBeHeroesActivity.class, next(home, WeCanBeHeroesActivity.class)).setup().get();
		ViewGroup layout = heroes.findViewById(R.id.WCBHLayout);
		// Two saved banners give two buttons, and the empty view is hidden.
		Host.waitUntil("heroes load", () -> layout.getChildCount() == 2);
		assertEquals(View.GONE, heroes.findViewById(R.id.empty_view).getVisibility());
		// Each button's image is the view with id 1 inside it; a BitmapDrawable there means the
		// saved file was decoded.
		ImageView second = (ImageView) layout.getChildAt(1).findViewById(1);
		assertTrue(second.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		second.performClick();
		assertEquals("https://events.example/heroes/two",
				next(heroes, WebViewActivity.class).getStringExtra(Constants.LINK));

		// Banners whose folder is gone still get their buttons, without images.
		File banners = new File(Environment.getExternalStorageDirectory(), "TalbeRa/WCBHBanners");
		// Deleting every saved file and then the folder leaves the banner list in place but no
		// images to show.
		for (File file : banners.listFiles())
			assertTrue(file.delete());
		assertTrue(banners.delete());
		home.findViewById(R.id.next_btn).performClick();
		WeCanBeHeroesActivity again = Robolectric
				.buildActivity(WeCanBeHeroesActivity.class, next(home, WeCanBeHeroesActivity.class)).setup().get();
		ViewGroup buttons = again.findViewById(R.id.WCBHLayout);
		Host.waitUntil("heroes load without images", () -> buttons.getChildCount() == 2);
		// The buttons still appear, but their image holds no BitmapDrawable.
		assertFalse(((ImageView) buttons.getChildAt(1).findViewById(1)).getDrawable() instanceof BitmapDrawable);
	}

	/** Each shop button opens its link, and the web page screen loads it. */
	@Test
	public void shopButtonsOpenTheirLinksInTheWebPage() {
		HomeActivity home = loadHome();
		home.findViewById(R.id.imageButton5).performClick();
		ShopDCEntertainmentActivity shop = Robolectric
				.buildActivity(ShopDCEntertainmentActivity.class, next(home, ShopDCEntertainmentActivity.class))
				.setup().get();
		// Buttons and links are paired by index; each link is also checked as the URL the web page
		// screen actually loaded.
		int[] buttons = { R.id.btnComic1, R.id.btnComic2, R.id.btnComic3, R.id.btnComic4 };
		List<String> links = List.of(GlobalConfig.DCE_SHOP_NEW_52, GlobalConfig.DCE_SHOP_UNIVERSE,
				GlobalConfig.DCE_SHOP_VERTIGO, GlobalConfig.DCE_SHOP_COLLECTIBLES);
		for (int i = 0; i < buttons.length; i++) {
			shop.findViewById(buttons[i]).performClick();
			Intent intent = next(shop, WebViewActivity.class);
			assertEquals(links.get(i), intent.getStringExtra(Constants.LINK));
			WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
			assertEquals(links.get(i), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		}
	}
}
