/*
 * Shows one item from the shared static list InstagramDAO.mInstagramDAOArrayList at full size,
 * chosen by the index passed in the launching intent, and lets the user like or unlike it, open
 * its comments, or share the displayed picture. onCreate reads the token and index, fills the
 * labels and starts the image load. A Like tap runs LikePhotoTask, which sends a POST or DELETE to
 * the same likes URL off the UI thread. Only after an HTTP 200 does the task flip the item's liked
 * flag and count in the shared list and redraw the button and label. Sharing works only once the
 * image view holds a drawable, which is turned into PNG bytes kept in a field.
 */
package com.talbera.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talbera.dao.InstagramDAO;
import com.talbera.urlimageviewhelper.UrlImageViewHelper;
import com.talbera.utils.DateFormatter;
import com.talbera.utils.FontUtil;
import com.talbera.utils.ItemHolder;
import com.talbera.utils.Logger;
import com.talbera.utils.NetworkUtil;
import com.talbera.utils.ShareUtil;
import com.google.ads.doubleclick.DfpAdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class FullImageActivity extends Activity implements OnClickListener {
	/**
	 * Index into InstagramDAO.mInstagramDAOArrayList, read from the "id" extra; it stays 0 when
	 * the intent carries no extras, so the first item is shown.
	 */
	private int mPosition;
	private ItemHolder mItemHolder;
	private Bitmap bmp;
	/**
	 * PNG bytes written by convertImageToByteArray and read by the share buttons' listeners; each
	 * Share tap rebuilds them from the current bitmap.
	 */
	private byte[] data;
	/**
	 * Fixed path on external storage; onResume deletes whatever file is found there.
	 */
	private String mTempFileLocation = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "temp.jpg";
	private Button mShareBtn, mLikeBtn, mCommentsBtn;
	private String access_token;
	private String mTokenString = "access_token";
	private ProgressDialog mProgressDialog;
	private String likeURL;
	/**
	 * Reset to 0 in onPreExecute and set to the HTTP status in doInBackground. It stays 0 when the
	 * request throws, so onPostExecute treats that as a failure.
	 */
	private int mLikeResponseCode;
	private LikePhotoTask mLikeTask;
	private TextView mTitle;
	private TextView likes, since;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_image);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);// Setting Heavy
															// Font on Title
		mTitle.setText("");
		mShareBtn = (Button) findViewById(R.id.next_btn);
		mShareBtn.setOnClickListener(this);
		mShareBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.share_selector));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			access_token = extras.getString(mTokenString);
			mPosition = extras.getInt("id");
		}

		Logger.info(getClass().getName(), "Position  : " + mPosition);

		since = (TextView) findViewById(R.id.since);
		// The created time is parsed as a long before formatting; a non-numeric value makes
		// parseLong throw and onCreate fails.
		since.setText((DateFormatter.getDifference(Long
				.parseLong(InstagramDAO.mInstagramDAOArrayList.get(mPosition)
						.getCreatedTime()))));

		likes = (TextView) findViewById(R.id.likes);
		likes.setText(InstagramDAO.mInstagramDAOArrayList.get(mPosition)
				.getLikesCount() + " Likes");

		mLikeBtn = (Button) findViewById(R.id.btnLike);
		mLikeBtn.setOnClickListener(this);

		// The button shows the unlike drawable when the item is already liked, so its look matches
		// the request the next tap will send.
		if (InstagramDAO.mInstagramDAOArrayList.get(mPosition).getUserLiked())
			mLikeBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.unlike_selector));
		else
			mLikeBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.like_selector));

		mCommentsBtn = (Button) findViewById(R.id.btnComment);
		mCommentsBtn.setOnClickListener(this);

		// Built once per activity; the same URL is used for the POST that likes and the DELETE
		// that unlikes, with the token in the query string.
		likeURL = "https://api.instagram.com/v1/media/"
				+ InstagramDAO.mInstagramDAOArrayList.get(mPosition).getId()
				+ "/likes?access_token=" + access_token;

		mItemHolder = new ItemHolder();
		mItemHolder
				.setMainContainer(findViewById(R.id.photoGalleryItemContainer));
		mItemHolder.setImageView((ImageView) findViewById(R.id.imageView));
		mItemHolder.setProgressBar((ProgressBar) findViewById(R.id.progressBar));

		// The holder gives the helper the image view and progress bar to update; until a drawable
		// lands in the view, the Share button only shows a toast.
		UrlImageViewHelper.setUrlDrawableWithEffects(mItemHolder,
				InstagramDAO.mInstagramDAOArrayList.get(mPosition)
						.getStandResolutionImageURL());

	}

	@Override
	protected void onStart() {
		super.onStart();
		// ****************************** Adding Ad
		// View****************************//
		DfpAdView mAdView = (DfpAdView) findViewById(R.id.onlineAdView);
		ImageView mOfflineAdView = (ImageView) findViewById(R.id.offlineAdView);
		// Checked on every onStart, so returning to the screen after connectivity changes swaps
		// between the online ad view and the offline image.
		if (NetworkUtil.isNetworkAvailable(this)) {
			mAdView.setVisibility(View.VISIBLE);
			mOfflineAdView.setVisibility(View.GONE);
		} else {
			mAdView.setVisibility(View.GONE);
			mOfflineAdView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// **************************Deleting The Temp file if exists************************//

		File file = new File(mTempFileLocation);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnLike:
			// A tap while a like request is still running (its dialog cancelled) is ignored, so
			// each request flips the liked flag once.
			if (mLikeTask == null || mLikeTask.getStatus() == AsyncTask.Status.FINISHED) {
				mLikeTask = new LikePhotoTask();
				mLikeTask.execute();
			}
			break;

		case R.id.btnComment:
			// The comments screen receives the token and the list index under "position", so both
			// screens address the same shared list entry.
			Intent intent = new Intent(this, InstagramCommentsActivity.class);
			intent.putExtra("access_token", access_token);
			intent.putExtra("position", mPosition);
			startActivity(intent);
			break;
		case R.id.next_btn:

			// The dialog is built only after the bytes exist, so every share button below works on
			// the picture as it was at the moment Share was tapped.
			if (convertImageToByteArray()) {

				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.share_dialog);

				Button faceBookButton = (Button) dialog
						.findViewById(R.id.facebookButton);
				faceBookButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new ShareUtil(FullImageActivity.this)
								.shareImageOnFaceBook(data);
						dialog.dismiss();
					}
				});

				Button twitterButton = (Button) dialog
						.findViewById(R.id.twitterButton);
				twitterButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new ShareUtil(FullImageActivity.this)
								.shareImageOnTwitter(data);
						dialog.dismiss();
					}
				});

				Button emailButton = (Button) dialog
						.findViewById(R.id.emailButton);
				emailButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new ShareUtil(FullImageActivity.this).shareWithEmail(
								getString(R.string.dc_comics_instagram_pic_),
								getString(R.string.hi_here_s_one_of_the_pics_from_dc_comics_instagram_page_regards_),
								data);
						dialog.dismiss();
					}
				});

				Button cancel = (Button) dialog.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

			} else {
				// Shown when the image view has no drawable yet, meaning the download has not
				// produced an image.
				Toast.makeText(
						this,
						getResources()
								.getString(
										R.string.please_wait_for_the_photo_to_download_),
						Toast.LENGTH_LONG).show();
			}

			break;

		default:
			break;

		}

	}

	private boolean convertImageToByteArray() {
		boolean converted = false;

		if (mItemHolder.getImageView().getDrawable() != null) {
			// The cast requires a BitmapDrawable in the view; any other drawable type would throw
			// here.
			bmp = ((BitmapDrawable) mItemHolder.getImageView().getDrawable())
					.getBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 does not change the output; the
			// bytes are the full bitmap.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			data = baos.toByteArray();
			converted = true;
		}

		return converted;
	}

	/**
	 * Runs on an AsyncTask: onPreExecute clears the status and shows a spinner, doInBackground
	 * makes one HTTP call, and onPostExecute applies the result to the shared item and the views
	 * on the UI thread.
	 */
	private class LikePhotoTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Clear the result of any earlier request
			mLikeResponseCode = 0;

			// *********************Setting Progress Dialog********************//
			mProgressDialog = new ProgressDialog(FullImageActivity.this);
			mProgressDialog.setMessage(getResources().getString(
					R.string.please_wait_));
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelling only hides the dialog. The request still finishes and onPostExecute still
			// runs, which is why it checks isShowing() before dismissing; Like taps wait for it.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			// Create a new HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// The liked flag is read before the request: an item not yet liked gets a POST, a
			// liked one gets a DELETE.
			if (!InstagramDAO.mInstagramDAOArrayList.get(mPosition)
					.getUserLiked()) {
				HttpPost httppost = new HttpPost(likeURL);

				try {
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					// Only the status code is kept; the response body is not read.
					mLikeResponseCode = response.getStatusLine().getStatusCode();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				HttpDelete httpDelete = new HttpDelete(likeURL);
				try {
					// Execute HTTP Delete Request
					HttpResponse response = httpclient.execute(httpDelete);
					mLikeResponseCode = response.getStatusLine().getStatusCode();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A new client is made for each request, so its connection manager is shut down here
			// whether or not the call succeeded.
			httpclient.getConnectionManager().shutdown();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();

			}

			// Any status other than 200, including the 0 left by an exception, shows the error
			// toast and leaves the item unchanged. Example: a liked item with 10 likes and a 200
			// reply becomes unliked with 9 likes and gets the like drawable.
			if (mLikeResponseCode == 200) {

				if (InstagramDAO.mInstagramDAOArrayList.get(mPosition)
						.getUserLiked()) {
					InstagramDAO.mInstagramDAOArrayList.get(mPosition)
							.setUserLiked(false);
					InstagramDAO.mInstagramDAOArrayList.get(mPosition)
							.setLikesCount(
									InstagramDAO.mInstagramDAOArrayList.get(
											mPosition).getLikesCount() - 1);
					mLikeBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.like_selector));
				} else {
					mLikeBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.unlike_selector));
					InstagramDAO.mInstagramDAOArrayList.get(mPosition)
							.setUserLiked(true);
					InstagramDAO.mInstagramDAOArrayList.get(mPosition)
							.setLikesCount(
									InstagramDAO.mInstagramDAOArrayList.get(
											mPosition).getLikesCount() + 1);
				}
				// The label is rebuilt from the updated shared count, so it agrees with what the
				// list screens read from the same entry.
				likes.setText(""
						+ InstagramDAO.mInstagramDAOArrayList.get(mPosition)
								.getLikesCount() + " Likes");

			} else
				Toast.makeText(FullImageActivity.this,
						R.string.oops_something_is_wrong_please_try_again_later_,
						Toast.LENGTH_LONG).show();

		}
	}
}
