/*
 * Starts the conventions download in onCreate and stores the raw JSON in shared preferences, where
 * ConventionsActivity reads it. The JSON is parsed into the static promo and banner lists, and
 * banner images are saved to external storage, all in the background. When the task finishes,
 * showPromos turns the promo list into carousel pages. BannerFlag is the handshake with
 * WeCanBeHeroesActivity: cleared when a load starts and set in a finally block, so it is set even
 * if parsing throws.
 */
package com.talbera.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbera.connection.HTTPConnection;
import com.talbera.dao.ConventionPromoDAO;
import com.talbera.dao.WCBHBannerDataDAO;
import com.talbera.parsers.ConventionPromoJSONParser;
import com.talbera.urlimageviewhelper.UrlImageViewHelper;
import com.talbera.utils.CommonUtil;
import com.talbera.utils.Constants;
import com.talbera.utils.FontUtil;
import com.talbera.utils.Logger;
import com.talbera.utils.NetworkUtil;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Home menu. Loads the conventions info (promos, hash tag, WCBH banners) from the web service,
 * shows the promos and opens the app's sections.
 */
public class HomeActivity extends Activity implements View.OnClickListener {

	private static final String DEBUG_TAG = HomeActivity.class.getName();

	/**
	 * Set once the banner list and the banner images are in place (or the load gave up);
	 * WeCanBeHeroesActivity waits for it.
	 */
	public static volatile boolean BannerFlag = false;

	/** Where the banner images are saved under external storage, one file a banner. */
	static final String BANNER_FOLDER = "TalbeRa/WCBHBanners/";

	/**
	 * Holds the promo carousel pages; showPromos rebuilds its children from scratch.
	 */
	private LinearLayout mPages;
	/**
	 * Kept in a field so the WebView client can dismiss it when the redirect arrives.
	 */
	private Dialog mLoginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_menu);
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		title.setText(R.string.home);
		mPages = (LinearLayout) findViewById(R.id.pages);
		// The title bar's next button is reused as the entry to the heroes screen.
		int[] buttons = { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4, R.id.imageButton5,
				R.id.next_btn };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		// Runs on every creation, so recreating the activity, for example on rotation, downloads
		// again.
		new ConventionInfoLoader().execute();
	}

	@Override
	public void onClick(View v) {
		// Stays null for the gallery button, which opens the sign-in dialog instead, so the null
		// check below skips startActivity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.imageButton1:
			FlurryAgent.logEvent(getString(R.string.flurry_home_events));
			intent = new Intent(this, ConventionsActivity.class);
			break;
		case R.id.imageButton2:
			FlurryAgent.logEvent(getString(R.string.flurry_home_mycon));
			intent = new Intent(this, EventsActivity.class);
			intent.putExtra(Constants.CATEGORY, Constants.CATEGORY_MY_CON);
			break;
		case R.id.imageButton3:
			FlurryAgent.logEvent(getString(R.string.flurry_home_buzz));
			intent = new Intent(this, BuzzActivity.class);
			break;
		case R.id.imageButton4:
			FlurryAgent.logEvent(getString(R.string.flurry_home_gallery));
			showLoginDialog();
			break;
		case R.id.imageButton5:
			FlurryAgent.logEvent(getString(R.string.flurry_home_shop));
			intent = new Intent(this, ShopDCEntertainmentActivity.class);
			break;
		case R.id.next_btn:
			FlurryAgent.logEvent(getString(R.string.flurry_home_wcbh));
			intent = new Intent(this, WeCanBeHeroesActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Shows the Instagram sign-in page; its redirect to CALLBACKURL carries the code that
	 * PhotoGalleryActivity exchanges for a token. Only one sign-in dialog shows at a time.
	 */
	private void showLoginDialog() {
		// The flag is a static in Constants, so it also blocks a second dialog from another
		// HomeActivity instance; only the dismiss listener clears it.
		if (Constants.isLoginDialogShowing) {
			return;
		}
		Constants.isLoginDialogShowing = true;
		mLoginDialog = new Dialog(this);
		mLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL returns false and the WebView loads it itself; only the redirect
				// is intercepted.
				if (!url.startsWith(PhotoGalleryActivity.CALLBACKURL)) {
					return false;
				}
				mLoginDialog.dismiss();
				// Everything after "code=" is passed on, e.g. CALLBACKURL + "?code=abc" gives
				// "abc"; a redirect without a code only closes the dialog.
				int codeStart = url.indexOf("code=");
				if (codeStart >= 0) {
					Intent intent = new Intent(HomeActivity.this, PhotoGalleryActivity.class);
					intent.putExtra("mRequest_token", url.substring(codeStart + "code=".length()));
					startActivity(intent);
				}
				return true;
			}
		});
		mLoginDialog.setContentView(webView);
		// Clearing the flag on dismiss covers every way the dialog closes, including the back key,
		// not only the redirect.
		mLoginDialog.setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
			public void onDismiss(android.content.DialogInterface dialog) {
				Constants.isLoginDialogShowing = false;
			}
		});
		webView.loadUrl(PhotoGalleryActivity.AUTHURL + "?client_id=YOUR_CLIENT_ID&redirect_uri="
				+ PhotoGalleryActivity.CALLBACKURL + "&response_type=code");
		mLoginDialog.show();
	}

	private void showPromos() {
		// Removing the old pages first keeps a second load from doubling the carousel.
		mPages.removeAllViews();
		for (final ConventionPromoDAO promo : ConventionPromoDAO.mConventionPromoDAOArrayList) {
			View page = getLayoutInflater().inflate(R.layout.carousel_item, mPages, false);
			ImageView image = (ImageView) page.findViewById(R.id.image_view);
			UrlImageViewHelper.setUrlDrawable(image, promo.getPromoImageURL());
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					// Inbound promos of the events page type open the in-app event screen by id;
					// every other promo opens its URL in the in-app web view.
					if (Constants.INBOUND.equalsIgnoreCase(promo.getPromoURLTypeName())
							&& Constants.EVENTS.equalsIgnoreCase(promo.getPromoPageType())) {
						intent = new Intent(HomeActivity.this, EventDetailsActivity.class);
						intent.putExtra(Constants.EVENT_ID, promo.getEventID().longValue());
					} else {
						intent = new Intent(HomeActivity.this, WebViewActivity.class);
						intent.putExtra(Constants.LINK, promo.getPromoURL());
					}
					startActivity(intent);
				}
			});
			mPages.addView(page);
		}
	}

	/**
	 * Downloads the conventions info when online and keeps it; then parses what is kept (the new
	 * answer, or the last one when offline) and saves the banner images.
	 */
	private class ConventionInfoLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Cleared before the background work starts, so a waiter does not act on the previous
			// load's banners.
			BannerFlag = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (NetworkUtil.isNetworkAvailable(HomeActivity.this)) {
					String response = new HTTPConnection().executePostRequest("https://api.example/WS/WSHandler.php",
							"format=json&method=getAllConventions").trim();
					// Only an answer that starts like a JSON array replaces the stored copy, so an
					// error page or empty answer leaves the last good one in place.
					if (response.startsWith("[")) {
						CommonUtil.setStringSharedPreference(Constants.CONVENTION_INFO_JSTR, response, HomeActivity.this);
					}
				}
				String conventionInfo = CommonUtil.getStringFromSharedPreference(Constants.CONVENTION_INFO_JSTR, null,
						HomeActivity.this);
				// Null means nothing was ever stored: no parsing and no banners, but the finally
				// block still sets the flag.
				if (conventionInfo != null) {
					new ConventionPromoJSONParser(HomeActivity.this).parseConventionPromoJSONFeed(conventionInfo);
					// Checked again because the images need the network even when the JSON came
					// from storage.
					if (NetworkUtil.isNetworkAvailable(HomeActivity.this)) {
						saveBannerImages();
					}
				}
			} finally {
				// In finally, so an exception from parsing or saving still releases waiters.
				BannerFlag = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground returns, when the promo list has been
			// filled.
			showPromos();
		}
	}

	/**
	 * Replaces the saved banner images with the current banners', named by their place in the
	 * banner list so that WeCanBeHeroesActivity finds image i for banner i.
	 */
	private void saveBannerImages() {
		File dir = new File(Environment.getExternalStorageDirectory(), BANNER_FOLDER);
		// Goes on if the folder exists or can be created.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Logger.error(DEBUG_TAG, "Cannot create " + dir);
			return;
		}
		// Old files are deleted first, so a shorter banner list leaves no files at higher
		// positions.
		for (File old : dir.listFiles()) {
			old.delete();
		}
		for (int i = 0; i < WCBHBannerDataDAO.mWCBHBannerDataDAOArrayList.size(); i++) {
			String url = WCBHBannerDataDAO.mWCBHBannerDataDAOArrayList.get(i).getWCBHBannerURL();
			// try-with-resources closes both streams even when the copy fails. A failed banner is
			// logged and the loop moves on to the next index.
			try (InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(bannerImage(dir, i))) {
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at the end of the stream, which also ends this loop.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				Logger.error(DEBUG_TAG, "Banner image " + url + " not saved: " + e);
			}
		}
	}

	/** The saved image of banner i of the banner list, in the banner folder dir. */
	static File bannerImage(File dir, int position) {
		// Zero-padded to three digits, e.g. position 7 gives "007.png", so names also sort in
		// banner order up to 999.
		return new File(dir, String.format("%03d.png", position));
	}
}
