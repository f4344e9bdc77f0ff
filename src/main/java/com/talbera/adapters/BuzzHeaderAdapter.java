package com.talbera.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talbera.ui.R;

/**
 * This is BuzzHeaderAdapter class.This is used to show Header Images on Buzz
 * Page Tabs.
 */
public class BuzzHeaderAdapter extends BaseAdapter {

	private Context myContext;
	private int[] myImageIds = { R.drawable.facebook_selector,
			R.drawable.blogs_selector, R.drawable.cafc_selector,
			R.drawable.youtube_selector, R.drawable.twitter_selector };

	/**
	 * Constructor of BuzzHeaderAdapter class
	 * 
	 * @param ctx context used to inflate the header views
	 */
	public BuzzHeaderAdapter(Context ctx) {
		myContext = ctx;
	}

	@Override
	public int getCount() {
		// Reports a near-endless count so the header can keep scrolling in either direction;
		// getView maps every position back onto the five images.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Using ImageView to show Images.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Wraps large positions into the image array, e.g. position 7 becomes 7 % 5 = 2 and shows
		// the third image.
		if (position >= myImageIds.length) {
			position %= myImageIds.length;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(myContext).inflate(
					R.layout.buzz_header_image, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.imageView);
		try {
			iv.setImageResource(myImageIds[position]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		iv.setScaleType(ImageView.ScaleType.CENTER);

		return convertView;
	}

}
