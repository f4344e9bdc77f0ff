/*
 * Shared test support that is never instantiated. setUp waits for the local server, registers
 * CalendarProvider and resets static state of the app. waitUntil pumps the main looper while
 * polling a condition. setUp must run before a test touches DBAdapter, the DAO lists or
 * UrlImageViewHelper.
 */
package com.talbera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talbera.dao.ConventionPromoDAO;
import com.talbera.dao.InstagramDAO;
import com.talbera.dao.WCBHBannerDataDAO;
import com.talbera.db.DBAdapter;
import com.talbera.stubs.CalendarProvider;
import com.talbera.ui.HomeActivity;
import com.talbera.urlimageviewhelper.UrlImageViewHelper;
import com.talbera.utils.Constants;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Plays the host for the tests: the calendar provider, fresh app state, the stand-in server. */
public final class Host {

	private Host() {
	}

	/** Call first in each test's set-up. */
	public static void setUp() throws Exception {
		waitForServer();
		// Registers the provider under its authority, so the app's calendar queries reach it
		// during the test.
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		// The app keeps these for the life of its process; each test starts a new one.
		Field instance = DBAdapter.class.getDeclaredField("mDBAdapter");
		instance.setAccessible(true);
		// Clearing the static through reflection drops the adapter an earlier test created for its
		// own application.
		instance.set(null, null);
		HomeActivity.BannerFlag = false;
		Constants.isLoginDialogShowing = false;
		ConventionPromoDAO.mConventionPromoDAOArrayList.clear();
		WCBHBannerDataDAO.mWCBHBannerDataDAOArrayList.clear();
		// Set to null, so a test that reads it before any parse sees null rather than an earlier
		// test's photos.
		InstagramDAO.mInstagramDAOArrayList = null;
		// A download left by an earlier test would never deliver here, and keep its url waiting.
		Field waiting = UrlImageViewHelper.class.getDeclaredField("sWaiting");
		// sWaiting is read as a Map and emptied in place; the field keeps the same object.
		waiting.setAccessible(true);
		((java.util.Map<?, ?>) waiting.get(null)).clear();
	}

	/** mvn test starts the server alongside the tests; it may still be coming up. */
	private static void waitForServer() throws InterruptedException {
		// 300 tries 100 ms apart give the server about 30 seconds, longer if each connect attempt
		// is slow.
		for (int i = 0; i < 300; i++) {
			// The socket that opens is closed at once by try-with-resources; only reachability
			// matters.
			try (Socket socket = new Socket("127.0.0.1", 443)) {
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		fail("stand-in server not listening on 127.0.0.1:443");
	}

	/** Runs the main looper until the condition holds (background work finishes on its own threads). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// idle runs what is already posted to the main looper, letting callbacks from
			// background threads land before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and polling continues until the deadline. Later
				// sleeps then return at once.
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}
}
