/*
 * Stand-in for Urban Airship's configuration options (push service, not served here): the fields
 * the app sets, read by UAirship.takeOff.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public String transport;
	public String gcmSender;
	public boolean inProduction;
	public String productionAppKey;
	public String productionAppSecret;
	public String developmentAppKey;
	public String developmentAppSecret;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		// Ignores airshipconfig.properties, unlike Urban Airship; fields stay default.
		return new AirshipConfigOptions();
	}
}
