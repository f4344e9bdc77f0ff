/*
 * Shows one image button per banner record. onCreate finds the banner folder on external storage
 * and starts LoadWCBHBanners, whose background step waits for HomeActivity.BannerFlag;
 * onPostExecute then builds the buttons on the UI thread. Each button's id is its index in
 * WCBHBannerDataDAO.mWCBHBannerDataDAOArrayList, and the click handler uses that id to fetch the
 * link it sends to WebViewActivity. The image for button i comes from
 * HomeActivity.bannerImage(dirWCBH, i). A progress dialog covers the wait, and cancelling it stops
 * the task and closes the activity.
 */
package com.talbera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbera.dao.WCBHBannerDataDAO;
import com.talbera.utils.AlertDialogUtil;
import com.talbera.utils.Constants;
import com.talbera.utils.FontUtil;
import com.talbera.utils.NetworkUtil;
import com.google.ads.doubleclick.DfpAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * {@link WeCanBeHeroesActivity} This Class displays WeCanBeHeroes WCBH images which are loading from
 * sd-card and displaying the WCBH Images in ImageButton
 */

public class WeCanBeHeroesActivity extends Activity implements View.OnClickListener {
	private Button mHome, mNext;
	private ProgressDialog mProgress;
	private TextView mTitle;
	/**
	 * Kept in a field so the progress dialog's cancel listener can cancel this same task.
	 */
	private LoadWCBHBanners mLoadWCBHBanners;
	private int mWCBHCount;
	/**
	 * Stays null when external storage is not mounted, and onPostExecute checks for that before
	 * listing it.
	 */
	private File dirWCBH;
	private String mWCBHFolderName = HomeActivity.BANNER_FOLDER;
	private ImageButton comic1Btn, comic2Btn;
	private TextView emptyview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.we_can_be_heroes);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		mTitle.setText(getResources().getString(R.string.we_can_be_heroes_));

		mNext = (Button) findViewById(R.id.next_btn);
		mNext.setVisibility(View.GONE);

		emptyview = (TextView) findViewById(R.id.empty_view);

		// Only a mounted card gets a folder; otherwise a toast is shown and the buttons are later
		// built with no images.
		if (isSdPresent()) {
			dirWCBH = new File(Environment.getExternalStorageDirectory() + File.separator + mWCBHFolderName);

		} else {
			Toast.makeText(this, getResources().getString(R.string.sd_card_not_found_), Toast.LENGTH_LONG).show();

		}
		// The empty view stays hidden until the loaded count decides.
		emptyview.setVisibility(View.GONE);

		mLoadWCBHBanners = new LoadWCBHBanners();
		mLoadWCBHBanners.execute();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Exactly one of the two ad views is visible: the online view when a network is available,
		// the offline image otherwise. This is rechecked on every onStart, so coming back to the
		// screen picks up a changed connection.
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

	/**
	 * Pass-through wrapper around the stream handed to
	 * BitmapFactory.decodeStream().
	 */
	public class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

	}

	private class LoadWCBHBanners extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			mProgress = ProgressDialog.show(WeCanBeHeroesActivity.this, getResources().getString(R.string.loading),
					getResources().getString(R.string.please_wait_), true, false);
			// show(...) made the dialog non-cancelable through its last argument; this line turns
			// the back key on again, while touches outside still do nothing.
			mProgress.setCancelable(true);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface _dialog) {
					// cancel(true) marks the task cancelled so onPostExecute is not run, and
					// finish leaves the screen instead of showing an empty list.
					mLoadWCBHBanners.cancel(true);
					mProgress.dismiss();
					finish();
				}
			});

		}

		/**
		 * Loops with no sleep and no timeout, so the task ends only once HomeActivity.BannerFlag
		 * is true; it returns null because the data is read from the shared DAO list afterwards.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// Wait until the banner data has been loaded
			while (!HomeActivity.BannerFlag) {

			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			LinearLayout lv = (LinearLayout) findViewById(R.id.WCBHLayout);
			// The count is read from the shared DAO list at this moment; a count of zero shows the
			// empty view and builds no buttons.
			mWCBHCount = WCBHBannerDataDAO.mWCBHBannerDataDAOArrayList.size();
			if (mWCBHCount == 0) {
				emptyview.setVisibility(View.VISIBLE);
			} else if (mWCBHCount > 0) {
				emptyview.setVisibility(View.GONE);
				// Listed once: null when there is no folder (or no storage).
				File[] savedImages = dirWCBH == null ? null : dirWCBH.listFiles();
				for (int i = 0; i < mWCBHCount; i++) {
					View v = LayoutInflater.from(WeCanBeHeroesActivity.this).inflate(R.layout.wcbh_image_item, null);
					ImageButton ib = (ImageButton) v.findViewById(R.id.WCBHbtn);
					// The id doubles as the list index that the click listener reads back: the
					// third button gets id 2 and opens the link from list.get(2).
					ib.setId(i);
					// Image i is the file HomeActivity saved for banner i. If opening or decoding
					// fails, or the folder was never made, the button has no image but stays
					// clickable.
					if (savedImages != null && savedImages.length > 0) {
						// The length check only proves the folder holds some file; if the file for
						// index i is missing, FileNotFoundException is caught and the loop moves
						// on to the next banner.
						try {
							FileInputStream inputStream = new FileInputStream(HomeActivity.bannerImage(dirWCBH, i));
							Bitmap bmp = BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, null);
							ib.setImageBitmap(bmp);
							inputStream.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					ib.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The network is checked when the button is clicked, not when the
							// buttons are built.
							if (NetworkUtil.isNetworkAvailable(WeCanBeHeroesActivity.this)) {
								Intent intent = new Intent(WeCanBeHeroesActivity.this, WebViewActivity.class);
								intent.putExtra(Constants.LINK,
										WCBHBannerDataDAO.mWCBHBannerDataDAOArrayList.get(v.getId())
												.getWCBHBannersLinkURl());
								startActivity(intent);

							} else {
								AlertDialogUtil.showMessage(WeCanBeHeroesActivity.this,
										getString(R.string.info), getString(R.string.no_internet_connection));
							}
						}
					});

					lv.addView(v);

				}

			}
			// Runs on both the empty and non-empty paths, and the field is cleared so the closed
			// dialog is not kept.
			mProgress.dismiss();
			mProgress = null;
		}
	}

	public static boolean isSdPresent() {
		// True only for MEDIA_MOUNTED; a read-only mount or any other state counts as absent.
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	@Override
	public void onClick(View v) {

	}

}
