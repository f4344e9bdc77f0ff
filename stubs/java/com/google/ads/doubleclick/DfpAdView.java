/*
 * Stand-in for the DoubleClick ad view of the Google ads library, which is not served here: an
 * empty view that takes the ad's place in the layouts and shows no ad.
 */
package com.google.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DfpAdView extends View {

	public DfpAdView(Context context, AttributeSet attrs) {
		// Ad attributes like adSize go unread.
		super(context, attrs);
	}
}
