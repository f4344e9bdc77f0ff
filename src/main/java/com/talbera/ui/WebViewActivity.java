/*
 * Sets up the title bar with the app name and the next button hidden, then loads the link extra
 * with JavaScript enabled.
 */
package com.talbera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talbera.utils.Constants;
import com.talbera.utils.FontUtil;

/**
 * Shows the page of the "link" extra; links within it open in the same view.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		title.setText(R.string.app_name);
		findViewById(R.id.next_btn).setVisibility(View.GONE);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a client, a clicked link would be handed to an outside browser; the default
		// client keeps navigation in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(Constants.LINK));
	}
}
