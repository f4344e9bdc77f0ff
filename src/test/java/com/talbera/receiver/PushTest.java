/*
 * Checks under Robolectric that starting the Application makes IntentReceiver log the finished
 * push registration with the APID PushManager now reports. It then checks that a
 * notification-opened broadcast addressed to IntentReceiver starts SplashActivity with
 * ACTION_MAIN. The main looper is drained after each step, so queued startup work and broadcast
 * delivery have run before anything is asserted.
 */
package com.talbera.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talbera.ui.SplashActivity;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** The Application sets up push with IntentReceiver; an opened notification opens the app. */
	@Test
	public void applicationRegistersForPushAndOpenedNotificationStartsTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		// Drains the main looper before the log and the APID are read, so work queued during
		// application startup has already run.
		shadowOf(Looper.getMainLooper()).idle();
		String apid = PushManager.shared().getAPID();
		// The log line must embed the same APID that PushManager returns now, so a registration
		// that logged a different or empty id fails here.
		assertTrue(ShadowLog.getLogsForTag(IntentReceiver.class.getName()).stream()
				.anyMatch(log -> log.msg.equals("Push registration finished, APID: " + apid)));

		Intent opened = new Intent(PushManager.ACTION_NOTIFICATION_OPENED);
		opened.setClass(app, IntentReceiver.class);
		opened.putExtra(PushManager.EXTRA_ALERT, "Doors open in ten minutes");
		app.sendBroadcast(opened);
		// Robolectric delivers sendBroadcast through the main looper, so this idle is what makes
		// IntentReceiver run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, started.getAction());
	}
}
