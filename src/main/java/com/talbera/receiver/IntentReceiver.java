/*
 * Matches the broadcast's action against the push library's three action constants; any other or
 * null action matches no branch and is ignored. Only the notification-opened branch does more than
 * log.
 */
package com.talbera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbera.ui.SplashActivity;
import com.talbera.utils.Logger;
import com.urbanairship.push.PushManager;

/**
 * Receives the push service's broadcasts: a received push is logged, an opened notification opens
 * the app at its launcher, and a finished registration logs the push id.
 */
public class IntentReceiver extends BroadcastReceiver {

	private static final String DEBUG_TAG = IntentReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			Logger.info(DEBUG_TAG, "Push received: " + intent.getStringExtra(PushManager.EXTRA_ALERT));
		} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Logger.info(DEBUG_TAG, "Notification opened: " + intent.getStringExtra(PushManager.EXTRA_ALERT));
			// MAIN plus LAUNCHER makes this look like a normal launch, but the explicit class
			// below decides which screen opens.
			Intent launch = new Intent(Intent.ACTION_MAIN);
			launch.addCategory(Intent.CATEGORY_LAUNCHER);
			launch.setClass(context, SplashActivity.class);
			// A receiver's context is not an Activity, so starting an activity from it needs a new
			// task; without this flag startActivity throws.
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		} else if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
			Logger.info(DEBUG_TAG, "Push registration finished, APID: " + intent.getStringExtra(PushManager.EXTRA_APID));
		}
	}
}
