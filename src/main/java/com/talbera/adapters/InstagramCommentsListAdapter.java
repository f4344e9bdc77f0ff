/*
 * Lists the comments of one photo, chosen by its index in the shared InstagramDAO list, with each
 * row showing the commenter's picture and a styled name-plus-comment line. The row count is taken
 * once in the constructor. getView reads the commenter names, comment texts and picture URLs by
 * the same row index, so those three per-photo lists must line up and hold at least that many
 * entries.
 */
package com.talbera.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.talbera.dao.InstagramDAO;
import com.talbera.ui.R;
import com.talbera.urlimageviewhelper.UrlImageViewHelper;

public class InstagramCommentsListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mCtx;
	private int mPosition;
	private int mInstagramCommentsListCount;

	public InstagramCommentsListAdapter(Context ctx, int position) {
		mCtx = ctx;
		mInflater = LayoutInflater.from(mCtx);
		mPosition = position;
		// Comments added after construction do not change the row count until a new adapter is
		// built.
		mInstagramCommentsListCount = InstagramDAO.mInstagramDAOArrayList.get(mPosition).getCommentsArrayList().size();
	}

	@Override
	public int getCount() {
		return mInstagramCommentsListCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on each call and never stored in the view's tag, so the lookups
		// below run on every bind.
		ViewHolder holder = new ViewHolder();
		View v = convertView;
		if (v == null)
			v = mInflater.inflate(R.layout.instagram_comments_list_item, null);

		holder.profilePic = (ImageView) v.findViewById(R.id.thumbnail);
		holder.userName = (TextView) v.findViewById(R.id.title);

		String mUserName = InstagramDAO.mInstagramDAOArrayList.get(mPosition).getUserProfileNameArrayList()
				.get(position);
		String mComment = InstagramDAO.mInstagramDAOArrayList.get(mPosition).getCommentsArrayList().get(position);
		String text = mUserName + "  " + mComment;
		SpannableString textToDisplay = new SpannableString(text);

		// For user "ann" and comment "hi", text is "ann  hi": bold and the username color cover
		// indices 0 to 3, and the comment color starts at index 4, so it also covers the second
		// space.
		textToDisplay.setSpan(new StyleSpan(Typeface.BOLD), 0, mUserName.length(), 0);
		textToDisplay.setSpan(new ForegroundColorSpan(mCtx.getResources().getColor(R.color.username_color)), 0,
				mUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textToDisplay.setSpan(new ForegroundColorSpan(mCtx.getResources().getColor(R.color.comments_color)),
				mUserName.length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.userName.setText(textToDisplay, BufferType.SPANNABLE);

		UrlImageViewHelper.setUrlDrawable(holder.profilePic, InstagramDAO.mInstagramDAOArrayList.get(mPosition)
				.getUserProfilePicURLArrayList().get(position));
		return v;
	}

	/**
	 * Holder pattern to maximize ListView performance
	 */
	static class ViewHolder {
		ImageView profilePic;
		TextView userName;
	}
}
