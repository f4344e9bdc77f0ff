/*
 * Completes an Instagram OAuth sign-in, then shows the user's recent photos in a grid. onCreate
 * reads the authorization code from the "mRequest_token" extra, shows a cancelable progress dialog
 * and starts GetAccessTokenTask, which trades the code for a token and stores the user name and
 * picture URL in InstagramDAO. If the dialog is still showing and a token came back,
 * GetAllUserPhotos fetches up to 50 recent items, parses the JSON and sets an ImageGridAdapter.
 * Tapping a cell opens FullImageActivity with its index and the token. Both tasks share the
 * dialog, which also signals cancellation.
 */
package com.talbera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbera.adapters.ImageGridAdapter;
import com.talbera.dao.InstagramDAO;
import com.talbera.parsers.InstagramJSONParser;
import com.talbera.utils.AlertDialogUtil;
import com.talbera.utils.FontUtil;
import com.talbera.utils.Logger;
import com.talbera.utils.NetworkUtil;
import com.google.ads.doubleclick.DfpAdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Instagram feed activity.
 */
public class PhotoGalleryActivity extends Activity implements View.OnClickListener {

	/**
	 * Sent as redirect_uri in the token exchange; OAuth requires it to match the redirect URI used
	 * when the code was issued.
	 */
	public static String CALLBACKURL = "egwfapi://auth";
	static final String AUTHURL = "https://api.instagram.com/oauth/authorize/";
	private static final String TOKENURL = "https://api.instagram.com/oauth/access_token";
	public static final String APIURL = "https://api.instagram.com/v1";

	/**
	 * Null until the exchange succeeds; GetAccessTokenTask checks it, and grid taps forward it as
	 * is.
	 */
	private String access_token;
	private String mUserName;
	private String mUserId;
	/**
	 * Same value as access_token; put into the feed URL by GetAllUserPhotos.
	 */
	private String mAccessTokenString;

	/**
	 * Stays null when the intent has no extras, and is then sent as the literal "null" in the code
	 * field.
	 */
	private String mAuthorizationCode;
	private GridView gridView;
	private Button mHome;
	private Button mNext;

	private TextView mTitle;

	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.grid_layout);

		mTitle = ((TextView) findViewById(R.id.title));
		mTitle.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		mTitle.setText(R.string.gallery);

		mNext = (Button) findViewById(R.id.next_btn);
		mNext.setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mAuthorizationCode = extras.getString("mRequest_token");
		}

		gridView = (GridView) findViewById(R.id.grid_view);

		/**
		 * On Click event for Single Gridview Item
		 * */
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Sending image id to FullImageActivity
				Intent i = new Intent(getApplicationContext(),
						FullImageActivity.class);
				// passing array index
				i.putExtra("id", position);
				// The grid cell index goes under "id", the token under "access_token".
				i.putExtra("access_token", access_token);
				startActivity(i);

			}
		});

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getResources().getString(R.string.authenticating));
		mProgressDialog.setMessage(getResources().getString(R.string.please_wait_));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(true);
		// Cancelling dismisses the dialog and leaves; GetAccessTokenTask still finishes, but its
		// result handler finds the dialog hidden and fetches nothing.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				onBackPressed();

			}
		});
		// Shown before the task starts so that isShowing reflects a later cancel when
		// onPostExecute checks it.
		mProgressDialog.show();

		new GetAccessTokenTask().execute();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, switching between the network ad view and
		// the offline image.
		DfpAdView mAdView = (DfpAdView) findViewById(R.id.onlineAdView);
		ImageView mOfflineAdView = (ImageView) findViewById(R.id.offlineAdView);
		if (NetworkUtil.isNetworkAvailable(this)) {
			mAdView.setVisibility(View.VISIBLE);
			mOfflineAdView.setVisibility(View.GONE);
		} else {
			mAdView.setVisibility(View.GONE);
			mOfflineAdView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * readLine drops line breaks, so lines are joined with nothing between them. On IOException it
	 * returns whatever was read so far. The reader is closed on both paths.
	 */
	private String streamToString(InputStream is) {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = br.readLine()) != null)
				sb.append(line);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	private class GetAccessTokenTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				URL url = new URL(TOKENURL);
				HttpsURLConnection conn = (HttpsURLConnection) url
						.openConnection();
				// doOutput lets the form body be written; getInputStream below sends the request
				// and waits for the reply.
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				// The authorization_code grant fields as a form body, with this activity's code
				// and redirect URI.
				wr.write("client_id=YOUR_CLIENT_ID"
						+ "&client_secret=YOUR_CLIENT_SECRET"
						+ "&grant_type=authorization_code" + "&redirect_uri="
						+ CALLBACKURL + "&code=" + mAuthorizationCode);

				wr.flush();
				// Get InputStream
				InputStream in = conn.getInputStream();

				String response = streamToString(in);
				Logger.info(getClass().getName(), "User Response received");
				// Expects a JSON object holding access_token and a user object with id, username
				// and profile_picture. Any failure lands in the catch below and leaves these
				// fields null, and onPostExecute then fetches no photos.
				JSONObject jsonObject = (JSONObject) new JSONTokener(response)
						.nextValue();
				// set and store access_token
				mAccessTokenString = jsonObject.getString("access_token");
				Logger.info(getClass().getName(), "Access Token received");

				// Set only after "access_token" parsed; if the user object then fails, the token
				// is kept and photos are still fetched while the InstagramDAO user fields stay as
				// they were.
				access_token = mAccessTokenString;
				mUserId = jsonObject.getJSONObject("user").getString("id");
				mUserName = jsonObject.getJSONObject("user").getString(
						"username");
				// InstagramCommentsActivity uses these two values to draw the user's own newly
				// posted comment rows.
				InstagramDAO.mUserName = mUserName;
				InstagramDAO.mUserProfileImageURL = jsonObject.getJSONObject(
						"user").getString("profile_picture");

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Fetches photos only if the dialog is still showing, meaning the user has not
			// cancelled, and the exchange gave a token; a failed exchange shows an error instead.
			if (mProgressDialog.isShowing()) {
				if (access_token != null) {
					new GetAllUserPhotos().execute();
				} else {
					mProgressDialog.dismiss();
					AlertDialogUtil.showMessage(PhotoGalleryActivity.this, getString(R.string.error),
							getString(R.string.fetching_photos_error));
				}
			}

		}

	}

	private class GetAllUserPhotos extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is still showing from the token step; only its message changes, and the
			// authenticating title stays.
			mProgressDialog.setMessage(getResources().getString(R.string.fetching_photos));
		}

		@Override
		protected String doInBackground(String... params) {

			// count=50 caps the number of items returned; the logged form below leaves out the
			// access_token parameter.
			String mInstagramFeedURL = APIURL + "/users/" + "187083663"
					+ "/media/recent/?count=50&access_token=" + mAccessTokenString;
			Logger.info(getClass().getName(), APIURL + "/users/" + "187083663"
					+ "/media/recent/?count=50");
			try {
				URL instagramFeedURL = new URL(mInstagramFeedURL);
				// Plain GET through the URL's own connection, which is never disconnected here;
				// the reader in streamToString closes the stream.
				InputStream in = instagramFeedURL.openConnection()
						.getInputStream();
				String response = streamToString(in);
				Logger.info(getClass().getName(), "Instagram Response : "
						+ response);
				new InstagramJSONParser().parseInstagramJSONFeed(response);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Set even when the fetch or parse failed or the dialog was cancelled, so the grid
			// always gets an adapter after this task.
			gridView.setAdapter(new ImageGridAdapter(PhotoGalleryActivity.this));

		}

	}
}
