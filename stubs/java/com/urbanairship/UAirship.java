/*
 * Stand-in for Urban Airship's entry point (push service, not served here): takeOff logs the
 * options' key and sets up the stand-in PushManager; nothing is sent to a server.
 */
package com.urbanairship;

import android.app.Application;
import android.util.Log;

import com.urbanairship.push.PushManager;

public class UAirship {

	public static void takeOff(Application application, AirshipConfigOptions options) {
		String appKey = options.inProduction ? options.productionAppKey : options.developmentAppKey;
		Log.i("UAirship", "take off with app key " + appKey + " over " + options.transport);
		// Repeat calls reset PushManager; real Urban Airship ignores repeats.
		PushManager.init(application);
	}
}
