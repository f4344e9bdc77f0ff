/*
 * Feeds a grid with one cell per entry of the shared static InstagramDAO list, reading that list
 * directly on every call rather than keeping a copy. getCount sizes the grid and replaces a
 * missing list. getView inflates a cell once and stores an ItemHolder in its tag, then hands that
 * holder and the entry's thumbnail URL to UrlImageViewHelper for loading.
 */
package com.talbera.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talbera.dao.InstagramDAO;
import com.talbera.ui.R;
import com.talbera.urlimageviewhelper.UrlImageViewHelper;
import com.talbera.utils.AlertDialogUtil;
import com.talbera.utils.ItemHolder;

import java.util.ArrayList;

/**
 * Grid adapter that shows the thumbnails of the loaded Instagram photos.
 */
public class ImageGridAdapter extends BaseAdapter {
	private ImageView mImageView = null;
	private LayoutInflater mInflater = null;
	private Context mContext;

	public ImageGridAdapter(Context c) {
		mContext = c;
		// The context must be an Activity, since the inflater is taken from it; any other Context
		// fails here with a ClassCastException.
		mInflater = ((Activity) mContext).getLayoutInflater();
	}

	public int getCount() {
		int count = 0;
		try {
			// Reading a null list throws here, so a call made before the list is loaded shows the
			// alert and returns 0.
			count = InstagramDAO.mInstagramDAOArrayList.size();
		} catch (Exception e) {
			AlertDialogUtil.showMessage(mContext, "Error", "Unable to fetch photos ... Please try again later");
			// An empty list keeps the grid empty, and the alert to one.
			InstagramDAO.mInstagramDAOArrayList = new ArrayList<InstagramDAO>();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return InstagramDAO.mInstagramDAOArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) { // if it's not recycled, initialize some
									// attributes
			convertView = mInflater.inflate(R.layout.image_progress, parent, false);
			ItemHolder holder = new ItemHolder();
			holder.setMainContainer(convertView.findViewById(R.id.photoGalleryItemContainer));
			holder.setImageView((ImageView) convertView.findViewById(R.id.imageView));
			holder.setProgressBar((ProgressBar) convertView.findViewById(R.id.progressBar));
			convertView.setTag(holder);
		}
		if (convertView != null) {
			final ItemHolder holder = (ItemHolder) convertView.getTag();
			UrlImageViewHelper.setUrlDrawableWithEffects(holder, InstagramDAO.mInstagramDAOArrayList.get(
					position).getThumbnailImageURL());
		}
		return convertView;
	}
}
