/*
 * Loads buzz rows from the database once, when the adapter is built, and draws list rows from the
 * resulting cursor. The constructor opens the database adapter and queries either every buzz row
 * or only rows of one type. It saves the row count and closes the database adapter, but keeps the
 * cursor. getView moves that single cursor to the requested row and fills the title, description,
 * thumbnail and date according to the row's "type" column. A tap on the row or on its arrow moves
 * the same cursor again to read the "link" column and open it in the web view screen.
 */
package com.talbera.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbera.db.DBAdapter;
import com.talbera.ui.R;
import com.talbera.ui.WebViewActivity;
import com.talbera.utils.AlertDialogUtil;
import com.talbera.utils.Constants;
import com.talbera.utils.DateFormatter;
import com.talbera.utils.FontUtil;
import com.talbera.utils.HTMLEntities;
import com.talbera.utils.Logger;
import com.talbera.utils.NetworkUtil;

public class BuzzListAdapter extends BaseAdapter {

	/**
	 * Groups a row's child views. A fresh holder is made on every getView call and is never stored
	 * as the view's tag, so the lookups run again for recycled rows too.
	 */
	static class ViewHolder {
		ImageView thumbnail;
		TextView title;
		TextView desc;
		TextView publishedTime;
		ImageView arrow;
	}

	private Context mCtx;
	private LayoutInflater mInflater;
	private DBAdapter mDBAdapter;
	private Cursor mCursor;
	/**
	 * Read once in the constructor, so getCount does not follow later changes to the buzz table.
	 */
	private int mCursorCount;

	public BuzzListAdapter(Context ctx, int buzzType) {
		mCtx = ctx;
		mInflater = LayoutInflater.from(mCtx);
		mDBAdapter = DBAdapter.getInstance(ctx);
		mDBAdapter.open();
		if (buzzType == Constants.BUZZ_TYPE_ALL)
			mCursor = mDBAdapter.getBuzzData();
		else
			mCursor = mDBAdapter.getBuzzData(buzzType);
		// This count fixes the number of rows the list asks for. Every position below it is
		// assumed to exist in the cursor.
		mCursorCount = mCursor.getCount();
		mDBAdapter.close();
	}

	@Override
	public int getCount() {
		return mCursorCount;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View view = convertView;
		holder = new ViewHolder();

		if (view == null) {
			view = mInflater.inflate(R.layout.list_item, null);
		}
		holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.title.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		holder.desc = (TextView) view.findViewById(R.id.description);
		holder.desc.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);

		holder.publishedTime = (TextView) view.findViewById(R.id.pub_date);
		holder.publishedTime.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		holder.arrow = (ImageView) view.findViewById(R.id.arrow);
		if (mCursor != null) {
			// The cursor is shared by every row and by launchWebViewActivity, so it must be moved
			// to this position before any column is read.
			mCursor.moveToPosition(position);

			Logger.info(getClass().getName(), "Position : " + position);

			int buzzType = mCursor.getInt(mCursor.getColumnIndex("type"));
			// The three blog types use the creator name as the heading and the stored title as the
			// body. Other types use title and description and pick an icon by source.
			if (buzzType == Constants.BUZZ_TYPE_BLOGS_DC_COMICS || buzzType == Constants.BUZZ_TYPE_BLOGS_MAD_MAGAZINE
					|| buzzType == Constants.BUZZ_TYPE_BLOGS_VERTIGO_COMICS) {
				holder.title.setText(mCursor.getString(mCursor
						.getColumnIndex("creator_name")));

				String description = HTMLEntities.htmlentities(mCursor
						.getString(mCursor.getColumnIndex("title")));
				// Turns the entity text that htmlentities produces into plain characters, or drops
				// it, before display. Blog bodies are not passed through Html.fromHtml.
				description = description.replaceAll("&acirc;", "'")
						.replaceAll("&#153;", "").replaceAll("&#156;", "")
						.replaceAll("&#157;", "").replace("&brvbar;", "!");
				holder.desc.setText(description);
				holder.thumbnail.setImageDrawable(mCtx.getResources()
						.getDrawable(R.drawable.blogs));
			} else {
				holder.title.setText(mCursor.getString(mCursor
						.getColumnIndex("title")));
				holder.desc
						.setText(Html.fromHtml(mCursor.getString(mCursor
								.getColumnIndex("description"))));
				if (buzzType == Constants.BUZZ_TYPE_FACEBOOK)
					holder.thumbnail.setImageDrawable(mCtx.getResources()
							.getDrawable(R.drawable.facebook));
				else if (buzzType == Constants.BUZZ_TYPE_TWITTER)
					holder.thumbnail.setImageDrawable(mCtx.getResources()
							.getDrawable(R.drawable.twitter));
				else if (buzzType == Constants.BUZZ_TYPE_YOUTUBE || buzzType == Constants.BUZZ_TYPE_CAFC_YOUTUBE)
					holder.thumbnail.setImageDrawable(mCtx.getResources()
							.getDrawable(R.drawable.youtube));
			}

			// Twitter timestamps go through their own formatter. Every other type uses the general
			// date formatter on the same "published_time" column.
			if (buzzType == Constants.BUZZ_TYPE_TWITTER)
				holder.publishedTime.setText(DateFormatter
						.getFormattedDateForTwitter(mCursor.getString(mCursor
								.getColumnIndex("published_time"))));
			else
				holder.publishedTime.setText(DateFormatter.getFormattedDate(mCursor
						.getString(mCursor.getColumnIndex("published_time"))));

			// The arrow and the whole row open the same link. Listeners are set again on every
			// bind, so a recycled view always points at its current position.
			holder.arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchWebViewActivity(position);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchWebViewActivity(position);
				}
			});
		}
		return view;
	}

	/**
	 * Opens the row's link only when a network is available; otherwise it shows the no-connection
	 * message. The shared cursor is repositioned here because getView may have moved it since the
	 * row was drawn.
	 */
	private void launchWebViewActivity(int position) {
		if (NetworkUtil.isNetworkAvailable(mCtx)) {
			mCursor.moveToPosition(position);
			Intent intent = new Intent(mCtx, WebViewActivity.class);
			intent.putExtra("link",
					mCursor.getString(mCursor.getColumnIndex("link")));
			mCtx.startActivity(intent);
		} else {
			AlertDialogUtil.showMessage(mCtx, mCtx.getResources().getString(
					R.string.info), mCtx.getResources().getString(
					R.string.no_internet_connection));
		}
	}
}
