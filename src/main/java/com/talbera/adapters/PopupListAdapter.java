/*
 * Shows a list of dates in a popup, keeping two parallel lists: the display text from
 * DateFormatter and the raw string passed to addItem. Rows display the formatted form, while
 * getDBDate returns the raw one for the same position. These two lists take the place of
 * ArrayAdapter's own storage.
 */
package com.talbera.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbera.ui.R;
import com.talbera.utils.DateFormatter;
import com.talbera.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class PopupListAdapter extends ArrayAdapter<String> {

	private static final String DEBUG_TAG = PopupListAdapter.class.getName();
	private List<String> mDateData = new ArrayList<String>();
	private List<String> mDBDateData = new ArrayList<String>();
	private LayoutInflater mInflater;

	private static class ViewHolder {
		private TextView date;
	}

	public PopupListAdapter(Context ctx, int resId) {
		super(ctx, resId);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(String date) {
		// Null dates are skipped, so both lists always stay the same length.
		if (date != null) {
			mDateData.add(DateFormatter.getPopupDateFormat(date));
			mDBDateData.add(date);
		}
	}

	public void clear() {
		// Unlike ArrayAdapter.clear, neither this method nor addItem notifies observers, so
		// callers must call notifyDataSetChanged after changing the list.
		mDateData.clear();
		mDBDateData.clear();
	}

	@Override
	public int getCount() {
		return mDateData.size();
	}

	@Override
	public String getItem(int position) {
		return mDateData.get(position);
	}

	public String getDBDate(int position) {
		return mDBDateData.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View row = convertView;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			row = mInflater.inflate(R.layout.popup_list_item, parent, false);
			viewHolder.date = (TextView) row.findViewById(R.id.popup_date);
			// The font is set once when the row is inflated; recycled rows keep it.
			viewHolder.date.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		String date = getItem(position);
		if (date != null) {
			viewHolder.date.setText(date);
		}
		return row;
	}
}
