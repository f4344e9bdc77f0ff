/*
 * Plays a bundled video as a splash screen, then opens HomeActivity. On the first launch, onCreate
 * clears the "first time" preference and starts AllFeeds, which fetches data through GetBuzzData
 * on a background thread. The video starts once prepared, and its completion finishes this
 * activity. onStart opens a Flurry session and logs the app-started event.
 */
package com.talbera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.VideoView;

import com.talbera.utils.GetBuzzData;
import com.flurry.android.FlurryAgent;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        mTalbeRaPrefs = getSharedPreferences("dc_comics_pref", Context.MODE_PRIVATE);
        // A missing key reads as true, so the fetch happens only while the preference has not yet
        // been written false.
        boolean firstTime = mTalbeRaPrefs.getBoolean("first time", true);
        if (firstTime) {
            SharedPreferences.Editor prefsEditor = mTalbeRaPrefs.edit();
            prefsEditor.putBoolean("first time", false);
            // The flag is committed before the fetch starts, so a fetch that fails is not retried
            // on later launches.
            prefsEditor.commit();
            new AllFeeds().execute();
        }
        
        mVideoView = (VideoView)findViewById(R.id.videoView);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mVideoView.start();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				startMainMenuActivity();
			}
		});
		mVideoView.setKeepScreenOn(true);
		// An android.resource URI that points the VideoView at the raw resource inside this
		// package.
		String path = "android.resource://" + getPackageName() + "/" + R.raw.dce_anim;
		mVideoView.setVideoURI(Uri.parse(path));
    }
    
    class AllFeeds extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... unused) {
			
			// Runs off the main thread; the result is not used and the task returns null.
			new GetBuzzData().getAllBUZZDataFromServers(getApplicationContext());
			return null;
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent(getString(R.string.talbera_app_started));
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

	private void startMainMenuActivity()
	{
		Intent splashIntent = new Intent();
		splashIntent.setClass(this, HomeActivity.class);
		startActivity(splashIntent);
		// Finishing removes the splash from the back stack, so pressing back from HomeActivity
		// does not replay the video.
		finish();
	}
	
    private VideoView mVideoView;
    private SharedPreferences mTalbeRaPrefs;
}
