/*
 * Shows a list that mixes header strips (a start time or a start date) with event rows, choosing
 * each row's layout from its row type. Two lists are kept: mOrigEventData holds every added item
 * and mEventData holds what is shown. addItem and clear change both, and the filter replaces
 * mEventData with matching events plus newly built headers. Tapping an event's details area opens
 * its details screen. Tapping its add button opens either a reminder picker or a remove
 * confirmation, depending on whether the event is already added. Both dialogs route through one
 * listener that writes to the device calendar provider, then to the event object and the app
 * database, and then refreshes the list.
 */
package com.talbera.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.Html;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbera.dao.EventDAO;
import com.talbera.db.DBAdapter;
import com.talbera.ui.EventDetailsActivity;
import com.talbera.ui.EventsActivity;
import com.talbera.ui.R;
import com.talbera.urlimageviewhelper.UrlImageViewHelper;
import com.talbera.utils.Constants;
import com.talbera.utils.DateFormatter;
import com.talbera.utils.FontUtil;
import com.talbera.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends ArrayAdapter<EventDAO> {

    /**
     * The list the adapter draws. publishResults swaps it for the filter's result, so it can
     * differ from mOrigEventData.
     */
    private List<EventDAO> mEventData;
    /**
     * The full, unfiltered list. Filtering always reads from here, so clearing the filter brings
     * back every item.
     */
    private List<EventDAO> mOrigEventData;
    private LayoutInflater mInflater;
    private Context mContext;
    private DBAdapter mDBAdapter;
    /**
     * Set while a row click is being handled and cleared afterwards. A click that arrives while it
     * is set is ignored.
     */
    private boolean isClicked;
    /**
     * The dialog currently shown, or null. The dialog listener ignores clicks when this is null
     * and sets it back to null after each handled click.
     */
    private Dialog mDialog;
    /**
     * Position in mEventData of the event whose button was tapped last. The dialog handlers read
     * it later to find the event, so it must be set before a dialog is shown.
     */
    private int mEventIndexPos;
    private static final String DEBUG_TAG = EventListAdapter.class.getName();
    private EventFilter mEventFilter;
    /**
     * Passed on to the details screen. When it equals CATEGORY_MY_CON, a removal also makes the
     * hosting screen reload its events.
     */
    private int mCategory;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    if (!isClicked) {
		isClicked = true;
		// The tag is the row position stored in getView, so it indexes mEventData as it was when
		// the row was bound.
		mEventIndexPos = (Integer) v.getTag();
		EventDAO event = mEventData.get(mEventIndexPos);
		switch (v.getId()) {
		case R.id.event_details:
		    Intent intent = new Intent(mContext, EventDetailsActivity.class);
		    intent.putExtra("event_id", event.getID());
		    intent.putExtra("category", mCategory);
		    mContext.startActivity(intent);
		    break;

		case R.id.event_add:
		    // An event already in the calendar gets the remove confirmation; any other event gets
		    // the reminder picker.
		    if (event.isEventAdded())
			showConfirmDialog();
		    else
			showCustomAlertDialog();
		    break;

		default:
		    break;
		}
		isClicked = false;
	    }
	}
    };

    /**
     * Shared by both dialogs. The reminder buttons add or update the calendar entry with that
     * reminder, and "yes" removes it. Any other id, such as cancel or "no", matches no case and
     * only closes the dialog.
     */
    private View.OnClickListener dialogClicklistener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    if (mDialog != null) {
		switch (v.getId()) {
		case R.id.ten_min:
		    addCalendarEvent(Constants.REMINDER_MINUTES_10);
		    break;

		case R.id.thirty_min:
		    addCalendarEvent(Constants.REMINDER_MINUTES_30);
		    break;

		case R.id.sixty_min:
		    addCalendarEvent(Constants.REMINDER_MINUTES_60);
		    break;

		case R.id.no_alert:
		    addCalendarEvent(Constants.REMINDER_NO_ALERT);
		    break;

		case R.id.alert_yes:
		    removeCalendarEvent();
		    break;

		default:
		    break;
		}
		mDialog.dismiss();
		mDialog = null;
	    }
	}
    };

    /**
     * Header rows fill only time. Event rows fill every field except time.
     */
    private static class ViewHolder {
	private TextView time;
	private TextView title;
	private TextView description;
	private ImageView addButton;
	private RelativeLayout eventDetails;
	private ImageView note;
	private ImageView alert;
	private ImageView icon;
    }

    /**
     * The resource id goes only to the superclass; getView inflates its own layouts by row type.
     */
    public EventListAdapter(Context context, int resource, int category) {
	super(context, resource);
	mContext = context;
	mEventData = new ArrayList<EventDAO>();
	mOrigEventData = new ArrayList<EventDAO>();
	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	mDBAdapter = DBAdapter.getInstance(context);
	mCategory = category;
    }
    
    /**
     * Leaves the lists, inflater and database adapter unset, so getCount reports 0 for an adapter
     * built this way.
     */
    public EventListAdapter(Context context) {
	super(context, 0);
	mContext = context;
    }

    /**
     * Null items are skipped. Each item goes into both the shown and the full list.
     */
    public void addItem(EventDAO item) {
	if (item != null) {
	    mEventData.add(item);
	    mOrigEventData.add(item);
	}
    }

    /**
     * Empties both lists without calling the superclass or notifyDataSetChanged, so callers
     * refresh the view themselves.
     */
    @Override
    public void clear() {
	mEventData.clear();
	mOrigEventData.clear();
    }

    @Override
    public int getCount() {
	if (mEventData != null)
	    return mEventData.size();
	else
	    return 0;
    }

    @Override
    public EventDAO getItem(int position) {
	return mEventData.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    /**
     * The row type is the view type, so recycled views passed back here always match the layout
     * for that type.
     */
    @Override
    public int getItemViewType(int position) {
	return mEventData.get(position).getRowType();
    }

    @Override
    public int getViewTypeCount() {
	return Constants.ROW_TYPE_COUNT;
    }

    @Override
    public boolean areAllItemsEnabled() {
	return false;
    }

    /**
     * Only rows whose type is at least ROW_TYPE_EVENTS can be selected; time and date strips
     * cannot.
     */
    @Override
    public boolean isEnabled(int position) {
	return mEventData.get(position).getRowType() >= Constants.ROW_TYPE_EVENTS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	View row = convertView;
	ViewHolder viewHolder = null;
	int type = getItemViewType(position);

	if (convertView == null) {
	    viewHolder = new ViewHolder();
	    switch (type) {
	    // Time and date headers share the strip layout and differ only in the text bound below.
	    case Constants.ROW_TYPE_TIME:
	    case Constants.ROW_TYPE_DATE:
		row = mInflater.inflate(R.layout.event_time_strip, parent, false);
		viewHolder.time = (TextView) row.findViewById(R.id.time_strip);
		viewHolder.time.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		break;

	    case Constants.ROW_TYPE_EVENTS:
		row = mInflater.inflate(R.layout.event_list_item, parent, false);
		viewHolder.title = (TextView) row.findViewById(R.id.event_title);
		viewHolder.title.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		viewHolder.description = (TextView) row.findViewById(R.id.event_description);
		viewHolder.description.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		viewHolder.addButton = (ImageView) row.findViewById(R.id.event_add);
		viewHolder.eventDetails = (RelativeLayout) row.findViewById(R.id.event_details);
		viewHolder.note = (ImageView) row.findViewById(R.id.event_note);
		viewHolder.alert = (ImageView) row.findViewById(R.id.event_alert);
		viewHolder.icon = (ImageView) row.findViewById(R.id.event_icon);
		break;

	    default:
		break;
	    }
	    row.setTag(viewHolder);
	} else {
	    viewHolder = (ViewHolder) row.getTag();
	}

	EventDAO event = mEventData.get(position);
	if (event != null) {
	    switch (type) {
	    case Constants.ROW_TYPE_TIME:
		viewHolder.time.setText(event.getStartTime());
		break;

	    case Constants.ROW_TYPE_DATE:
		viewHolder.time.setText(DateFormatter.getPopupDateFormat(event.getStartDate()));
		break;

	    case Constants.ROW_TYPE_EVENTS:
		viewHolder.title.setText(Html.fromHtml(event.getName()));
		viewHolder.description.setText(Html.fromHtml(event.getDescription()));
		if (event.isEventAdded())
		    viewHolder.addButton.setImageResource(R.drawable.calendar_remove);
		else
		    viewHolder.addButton.setImageResource(R.drawable.calendar_add);

		// The position tag is set again on each bind so the shared listener finds the right event
		// after the view is recycled.
		viewHolder.addButton.setOnClickListener(onClickListener);
		viewHolder.addButton.setTag(position);

		viewHolder.eventDetails.setOnClickListener(onClickListener);
		viewHolder.eventDetails.setTag(position);

		// Any reminder other than REMINDER_NONE marks an event that is in the calendar. The note
		// icon appears only when a non-empty note exists, and shows unchecked when no alert is
		// set. The alert icon shows the chosen lead time.
		if (event.getReminder() != Constants.REMINDER_NONE) {

		    if (event.getNote() != null && event.getNote().length() > 0) {
			viewHolder.note.setVisibility(View.VISIBLE);
			if (event.getReminder() == Constants.REMINDER_NO_ALERT)
			    viewHolder.note.setImageResource(R.drawable.notes_unchecked);
			else
			    viewHolder.note.setImageResource(R.drawable.notes_checked);
		    } else {
			viewHolder.note.setVisibility(View.INVISIBLE);
		    }

		    viewHolder.alert.setVisibility(View.VISIBLE);
		    switch (event.getReminder()) {
		    case Constants.REMINDER_NO_ALERT:
			viewHolder.alert.setImageResource(R.drawable.alertnone);
			break;
		    case Constants.REMINDER_MINUTES_10:
			viewHolder.alert.setImageResource(R.drawable.alert10);
			break;
		    case Constants.REMINDER_MINUTES_30:
			viewHolder.alert.setImageResource(R.drawable.alert30);
			break;
		    case Constants.REMINDER_MINUTES_60:
			viewHolder.alert.setImageResource(R.drawable.alert60);
			break;
		    default:
			break;
		    }
		} else {
		    // Events not in the calendar show neither the note nor the alert icon.
		    viewHolder.alert.setVisibility(View.INVISIBLE);
		    viewHolder.note.setVisibility(View.INVISIBLE);
		}

		// Load icon
		UrlImageViewHelper.setUrlDrawable(viewHolder.icon, "https://events.example"
			+ event.getImageUrl(), mContext.getResources().getDrawable(R.drawable.icon_dc),
			Integer.MAX_VALUE);
		break;

	    default:
		break;
	    }
	}
	return row;
    }

    /**
     * Offers four reminder choices and a cancel button, all handled by dialogClicklistener. The id
     * pressed becomes the reminder passed to addCalendarEvent.
     */
    private void showCustomAlertDialog() {
	mDialog = new Dialog(mContext);
	mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	mDialog.setContentView(R.layout.add_tomycon_dialog);
	Button m10min = (Button) mDialog.findViewById(R.id.ten_min);
	m10min.setOnClickListener(dialogClicklistener);
	m10min.setBackgroundResource(R.drawable.button_10min_selector);
	Button m30min = (Button) mDialog.findViewById(R.id.thirty_min);
	m30min.setOnClickListener(dialogClicklistener);
	m30min.setBackgroundResource(R.drawable.button_30min_selector);
	Button m60min = (Button) mDialog.findViewById(R.id.sixty_min);
	m60min.setOnClickListener(dialogClicklistener);
	m60min.setBackgroundResource(R.drawable.button_60min_selector);
	Button mNoAlert = (Button) mDialog.findViewById(R.id.no_alert);
	mNoAlert.setOnClickListener(dialogClicklistener);
	mNoAlert.setBackgroundResource(R.drawable.button_noalert_selector);
	Button mCancel = (Button) mDialog.findViewById(R.id.cancel);
	mCancel.setOnClickListener(dialogClicklistener);
	mCancel.setBackgroundResource(R.drawable.button_cancel_selector);
	mDialog.show();
    }

    /**
     * "Yes" goes to removeCalendarEvent. "No" matches no case in the dialog listener and only
     * closes the dialog.
     */
    private void showConfirmDialog() {
	mDialog = new Dialog(mContext);
	mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	mDialog.setContentView(R.layout.remove_frommycon_dialog);
	Button ok = (Button) mDialog.findViewById(R.id.alert_yes);
	ok.setOnClickListener(dialogClicklistener);
	Button cancel = (Button) mDialog.findViewById(R.id.alert_no);
	cancel.setOnClickListener(dialogClicklistener);
	mDialog.show();
    }

    /**
     * Adds the selected event to the device calendar, or updates it, and then records the result.
     * A stored calendar ID is checked against the provider first. If that row has been deleted
     * from the calendar, the ID is reset to 0 and the event is inserted again rather than updated.
     * HTML is stripped from the title and description, and the UTC start and end times are
     * converted to local time and stored with the current time zone.
     */
    @SuppressLint("NewApi")
    private void addCalendarEvent(int minutes) {

	try {
	    ContentResolver contentResolver = mContext.getContentResolver();
	    EventDAO ev = mEventData.get(mEventIndexPos);
	    long calID = ev.getCalendarID();
	    if (calID != 0) {
		Logger.info(DEBUG_TAG, "Event already present in local Calendar.");
		// Looks up the stored ID in the events table. An empty result means the entry is gone from
		// the calendar.
		Cursor cursor = contentResolver.query(Events.CONTENT_URI, new String[] { Events._ID },
			Events._ID + "=" + calID, null, null);
		if (cursor.getCount() == 0) {
		    Logger.info(DEBUG_TAG, "Event is manually delete from local Calendar.");
		    calID = 0;
		}
		cursor.close();
	    }

	    ContentValues values = new ContentValues();
	    values.put(Events.CALENDAR_ID, Constants.CALENDAR_ID);
	    values.put(Events.TITLE, Html.fromHtml(ev.getName()).toString());
	    values.put(Events.DESCRIPTION, Html.fromHtml(ev.getDescription()).toString());
	    values.put(Events.ALL_DAY, 0);
	    values.put(Events.DTSTART, DateFormatter.convertToLocalTimeZone(ev.getUTCStartTime())
		    .toMillis(false));
	    values.put(Events.DTEND, DateFormatter.convertToLocalTimeZone(ev.getUTCEndTime())
		    .toMillis(false));
	    values.put(Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
	    values.put(Events.EVENT_LOCATION, ev.getLocation());

	    Logger.info(DEBUG_TAG, "TimeZone: " + Time.getCurrentTimezone());

	    // With no valid existing entry, insert a new one and take its new ID from the last path
	    // segment of the returned URI.
	    if (calID == 0) {
		Uri uri = contentResolver.insert(Events.CONTENT_URI, values);
		// No URI means the calendar refused the event (no writable calendar 1): it stays out
		// of MyCon.
		if (uri == null) {
		    Toast.makeText(mContext, R.string.oops_something_is_wrong_please_try_again_later_,
			    Toast.LENGTH_LONG).show();
		    return;
		}
		// get the event ID that is the last element in the Uri
		calID = Integer.parseInt(uri.getLastPathSegment());
	    } else {
		// Updates the existing entry in place and deletes its reminders, so the reminder added
		// below is the only one left.
		Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, calID);
		contentResolver.update(uri, values, null, null);
		// delete old reminder
		contentResolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=" + calID, null);
	    }
	    Logger.info(DEBUG_TAG, "Calendar ID: " + calID);
	    // REMINDER_NO_ALERT keeps the calendar entry without any reminder row. The event still
	    // records that value, and getView shows it as the "none" alert icon.
	    if (minutes != Constants.REMINDER_NO_ALERT) {
		// put in rem
		ContentValues reminderValues = new ContentValues();
		reminderValues.put(Reminders.EVENT_ID, calID);
		reminderValues.put(Reminders.MINUTES, minutes);
		reminderValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);

		contentResolver.insert(Reminders.CONTENT_URI, reminderValues);
	    }
	    // The event object is updated before the database, so the list redraw right after shows
	    // the new state.
	    ev.setEventAdded(true);
	    ev.setReminder(minutes);
	    ev.setCalendarID(calID);
	    mDBAdapter.open();
	    boolean result = mDBAdapter.updateEventAdded(ev.getID(), ev.isEventAdded(), ev.getReminder(),
		    ev.getCalendarID());
	    Logger.debug(DEBUG_TAG, "DB updated : " + result);
	    mDBAdapter.close();
	    notifyDataSetChanged();
	} catch (SQLException e) {
	    mDBAdapter.close();
	    e.printStackTrace();
	}
    }

    /**
     * Deletes the event's reminders and then the calendar entry, using the stored calendar ID. It
     * then resets the event to not added, REMINDER_NONE, calendar ID 0 and no note, and saves both
     * the status and the cleared note to the database. In the My Con category, the context must be
     * an EventsActivity so that it can reload its list.
     */
    @SuppressLint("NewApi")
    private void removeCalendarEvent() {
	try {
	    EventDAO ev = mEventData.get(mEventIndexPos);
	    long calID = ev.getCalendarID();

	    ContentResolver contentResolver = mContext.getContentResolver();
	    int row = contentResolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=" + calID, null);
	    Logger.info(DEBUG_TAG, "Reminder row deleted: " + row);
	    row = contentResolver.delete(Events.CONTENT_URI, Events._ID + "=" + calID, null);
	    Logger.info(DEBUG_TAG, "Calendar events row deleted: " + row);
	    ev.setEventAdded(false);
	    ev.setReminder(Constants.REMINDER_NONE);
	    ev.setCalendarID(0);
	    ev.setNote(null);
	    mDBAdapter.open();
	    boolean result = mDBAdapter.updateEventAdded(ev.getID(), ev.isEventAdded(), ev.getReminder(),
		    ev.getCalendarID());
	    Logger.debug(DEBUG_TAG, "DB updated : " + result);
	    result = mDBAdapter.updateEventNotes(ev.getID(), ev.getNote());
	    Logger.debug(DEBUG_TAG, "Event Notes updated : " + result);
	    mDBAdapter.close();
	    notifyDataSetChanged();
	    if (mCategory == Constants.CATEGORY_MY_CON)
		((EventsActivity) mContext).reloadMyconEvents();
	} catch (SQLException e) {
	    mDBAdapter.close();
	    e.printStackTrace();
	}
    }

    /**
     * Created on first use and reused afterwards, so every filter call shares one EventFilter.
     */
    @Override
    public Filter getFilter() {
	if (mEventFilter == null)
	    mEventFilter = new EventFilter();
	return mEventFilter;
    }

    @SuppressLint("DefaultLocale")
    private class EventFilter extends Filter {

	/**
	 * Builds a new shown list from mOrigEventData. Existing header rows are skipped, and only
	 * event rows whose name or description contains the lowercased text are kept. A new header is
	 * added before each match whose start time (or date) differs from the previous match's.
	 * Example: events A and B at one time and C at a later time, where the text matches A and C,
	 * give a header for A's time, A, a header for C's time, C.
	 */
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {

	    // Lowercased so that, together with the lowercased name and description below, matching
	    // ignores case.
	    constraint = constraint.toString().toLowerCase();
	    FilterResults result = new FilterResults();
	    List<EventDAO> filteredItems = new ArrayList<EventDAO>();

	    // An empty constraint returns a copy of the full list, headers included.
	    if (constraint == null || constraint.length() == 0) {
		// No filter implemented we return all the list
		filteredItems.addAll(mOrigEventData);
		result.count = filteredItems.size();
		result.values = filteredItems;
	    } else {
		String previousTime = "";
		// We perform filtering operation
		int rowType = mOrigEventData.isEmpty() ? Constants.ROW_TYPE_TIME : mOrigEventData.get(0).getRowType();
		int len = mOrigEventData.size();
		for (int i = 0; i < len; i++) {
		    EventDAO event = mOrigEventData.get(i);
		    if (event.getRowType() == Constants.ROW_TYPE_EVENTS) {
			if (event.getName().toLowerCase().contains(constraint)
				|| event.getDescription().toLowerCase().contains(constraint)) {

			    String currentTime;
			    if (rowType == Constants.ROW_TYPE_TIME)
				currentTime = event.getStartTime();
			    else
				currentTime = event.getStartDate();
			    // The raw start value is compared, while a time header shows the 12-hour formatted
			    // text.
			    if (!previousTime.equals(currentTime)) {
				EventDAO timeEvent = new EventDAO();
				timeEvent.setRowType(rowType);
				if (rowType == Constants.ROW_TYPE_TIME)
				    timeEvent.setStartTime(DateFormatter.get12HourFormattedTime(
					    event.getStartTime(), true));
				else
				    timeEvent.setStartDate(event.getStartDate());
				filteredItems.add(timeEvent);
				previousTime = currentTime;
			    }
			    filteredItems.add(event);
			}
		    }
		}
		result.count = filteredItems.size();
		result.values = filteredItems;
	    }

	    return result;
	}

	/**
	 * Only the shown list changes; mOrigEventData stays whole for the next filter.
	 */
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
	    mEventData = (List<EventDAO>) results.values;
	    notifyDataSetChanged();
	}
    }
}
