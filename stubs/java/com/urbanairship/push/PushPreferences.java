/*
 * Stand-in for Urban Airship's push preferences (push service, not served here), kept in the
 * app's shared preferences file "com.urbanairship.push".
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushPreferences {

	private final SharedPreferences mPrefs;

	PushPreferences(Context context) {
		mPrefs = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
	}

	public void setSoundEnabled(boolean enabled) {
		// Only stored here, while Urban Airship applies these flags when it shows notifications.
		mPrefs.edit().putBoolean("sound_enabled", enabled).commit();
	}

	public void setVibrateEnabled(boolean enabled) {
		mPrefs.edit().putBoolean("vibrate_enabled", enabled).commit();
	}

	void setPushEnabled(boolean enabled) {
		mPrefs.edit().putBoolean("push_enabled", enabled).commit();
	}

	/** The push id of this install, made once and kept. */
	String getPushId() {
		String id = mPrefs.getString("apid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			mPrefs.edit().putString("apid", id).commit();
		}
		return id;
	}
}
