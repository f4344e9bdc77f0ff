/*
 * Shows a shop screen with four image buttons, each opening a different store link in
 * WebViewActivity. onCreate sets up the shared header and makes this activity the click listener
 * for all four buttons. onStart picks the online or offline ad view each time the screen becomes
 * visible. onClick checks connectivity again at tap time, then either launches the web view with a
 * "link" extra or shows a no-connection message.
 */
package com.talbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbera.utils.AlertDialogUtil;
import com.talbera.utils.FontUtil;
import com.talbera.utils.GlobalConfig;
import com.talbera.utils.NetworkUtil;
import com.google.ads.doubleclick.DfpAdView;

/**
 * Shop screen with buttons that open the store pages in a web view.
 * 
 */
public class ShopDCEntertainmentActivity extends Activity implements View.OnClickListener{

	private TextView mTitle;
	private Button mNext ; 
	/**
	 * These four buttons are used only to register this activity as their listener, and onClick
	 * tells them apart by view id.
	 */
	private ImageButton comic1Btn;
	private ImageButton comic2Btn;
	private ImageButton comic3Btn;
	private ImageButton comic4Btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_dc_entertainment);
		super.onCreate(savedInstanceState);
		/* Create Header */
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		mTitle.setText(R.string.shop);
		mNext = (Button)findViewById(R.id.next_btn); 
		// The shared header's next button has no role on this screen, and GONE also removes the
		// space it would take in the layout.
		mNext.setVisibility(View.GONE);
		
		comic1Btn = (ImageButton)findViewById(R.id.btnComic1);
		comic1Btn.setOnClickListener(this);
		
		comic2Btn = (ImageButton)findViewById(R.id.btnComic2);
		comic2Btn.setOnClickListener(this);
		
		comic3Btn = (ImageButton)findViewById(R.id.btnComic3);
		comic3Btn.setOnClickListener(this);
		
		comic4Btn = (ImageButton)findViewById(R.id.btnComic4);
		comic4Btn.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// add the adview depending on if online or offline
		DfpAdView mAdView = (DfpAdView) this.findViewById(R.id.onlineAdView);
		ImageView mOfflineAdView = (ImageView) this.findViewById(R.id.offlineAdView);

		// Checked on every onStart, so coming back after connectivity changed swaps the ads, and
		// exactly one of the two views is visible.
		if(NetworkUtil.isNetworkAvailable(this)) {
			mAdView.setVisibility(View.VISIBLE);
			mOfflineAdView.setVisibility(View.GONE);

		} else {
			mAdView.setVisibility(View.GONE);
			mOfflineAdView.setVisibility(View.VISIBLE);			
		}
	}

	@Override
	public void onClick(View v) {
		// check network
		if (NetworkUtil.isNetworkAvailable(this)) {
			Intent webViewIntent = new Intent(this, WebViewActivity.class);
			switch (v.getId()) {
			case R.id.btnComic1:
				// WebViewActivity receives the page to open in the "link" extra, and each button
				// maps to one GlobalConfig constant.
				webViewIntent.putExtra("link",GlobalConfig.DCE_SHOP_NEW_52);
				startActivity(webViewIntent);
				break;
			case R.id.btnComic2:
				webViewIntent.putExtra("link",GlobalConfig.DCE_SHOP_UNIVERSE);
				startActivity(webViewIntent);
				break;
			case R.id.btnComic3:
				webViewIntent.putExtra("link",GlobalConfig.DCE_SHOP_VERTIGO);
				startActivity(webViewIntent);
				break;
			case R.id.btnComic4:
				webViewIntent.putExtra("link",GlobalConfig.DCE_SHOP_COLLECTIBLES);
				startActivity(webViewIntent);
				break;
			// Clicks from any other view do nothing, and the intent built above is dropped.
			default:
				break;
			}
		} else {
			AlertDialogUtil.showMessage(this, getString(R.string.info), getString(R.string.no_internet_connection));
		}
	}


}
