/*
 * Stand-in for Urban Airship's PushManager (push service, not served here): keeps the app's intent
 * receiver and preferences; enabling push "registers" at once and tells the receiver, as the
 * service would. Pushes themselves arrive as broadcasts of the actions below.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushManager {

	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_APID = "com.urbanairship.push.APID";

	private static PushManager sShared;

	private final Context mContext;
	private final PushPreferences mPreferences;
	private Class<? extends BroadcastReceiver> mIntentReceiver;

	private PushManager(Context context) {
		mContext = context;
		mPreferences = new PushPreferences(context);
	}

	public static void init(Context context) {
		sShared = new PushManager(context);
	}

	public static PushManager shared() {
		return sShared;
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		mIntentReceiver = receiver;
	}

	public String getAPID() {
		return mPreferences.getPushId();
	}

	public PushPreferences getPreferences() {
		return mPreferences;
	}

	public static void enablePush() {
		sShared.mPreferences.setPushEnabled(true);
		if (sShared.mIntentReceiver != null) {
			Intent intent = new Intent(ACTION_REGISTRATION_FINISHED);
			intent.setClass(sShared.mContext, sShared.mIntentReceiver);
			intent.putExtra(EXTRA_APID, sShared.getAPID());
			sShared.mContext.sendBroadcast(intent);
		}
	}
}
