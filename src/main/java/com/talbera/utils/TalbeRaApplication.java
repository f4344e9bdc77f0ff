/*
 * Runs when the application process starts. It loads fonts first, then configures and starts Urban
 * Airship push, registers IntentReceiver for push intents, requests the APID, turns on
 * notification sound and vibration, and enables push.
 */
package com.talbera.utils;

import android.app.Application;

import com.talbera.receiver.IntentReceiver;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

public class TalbeRaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(getClass().getName(), " Inside Application OnCreate()");
        FontUtil.loadFonts(this);
        try {
            // Populate AirshipConfigOptions from the default options
            AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
            options.transport = "gcm";
            options.gcmSender = "YOUR_GCM_SENDER_ID";
            // Because inProduction is false, only the development key and secret in the else
            // branch are set; the production branch does not run.
            options.inProduction = false;

            // Configure the production app key if in production mode
            if (options.inProduction) {
                options.productionAppKey = "YOUR_APP_KEY";
                options.productionAppSecret = "YOUR_APP_SECRET";

            } else {
                options.developmentAppKey = "YOUR_APP_KEY";
                options.developmentAppSecret = "YOUR_APP_SECRET";
            }

            UAirship.takeOff(this, options);
            PushManager.shared().setIntentReceiver(IntentReceiver.class);

            PushManager.shared().getAPID();
            // Set the default notification preferences.
            PushPreferences prefs = PushManager.shared().getPreferences();
            prefs.setSoundEnabled(true);
            prefs.setVibrateEnabled(true);

            PushManager.enablePush();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
