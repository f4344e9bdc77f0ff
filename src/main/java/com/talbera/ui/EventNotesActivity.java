/*
 * Edits the note of one event loaded by the "event_id" extra and returns the trimmed text to the
 * caller whenever finish runs. A text watcher swaps the delete button background as the text
 * becomes empty or not. onClickListener sends delete and share (the header next button) to dialogs
 * held in the shared mDialog field. dialogClicklistener handles every dialog button and builds the
 * share texts from the event name, description and notes. Deleting clears the note in the database
 * at once; other edits only leave through the result, and the caller decides whether to save them.
 */
package com.talbera.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talbera.dao.EventDAO;
import com.talbera.db.DBAdapter;
import com.talbera.utils.FontUtil;
import com.talbera.utils.LinedEditText;
import com.talbera.utils.Logger;
import com.talbera.utils.ShareUtil;

public class EventNotesActivity extends Activity {

	private TextView mTitle;
	private Button mShareBtn, mDeleteBtn;
	private Dialog mDialog;
	private LinedEditText mNotes;
	private EventDAO mEvent;
	/**
	 * Set and cleared around each onClickListener call.
	 */
	private boolean isClicked;
	private final static String DEBUG_TAG = EventNotesActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_notes_activity);
		createHeader();
		mNotes = (LinedEditText) findViewById(R.id.notes);
		mNotes.setTypeface(FontUtil.TYPEFACE_AVENIR_BOOK);
		mNotes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the normal delete look when there is text and the pressed image when the
				// field is empty.
				if ((s != null) && (s.length() > 0)) {
					mDeleteBtn.setBackgroundResource(R.drawable.button_delete_selector);
				} else {
					mDeleteBtn.setBackgroundResource(R.drawable.btn_delete_pressed);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The watcher above uses mDeleteBtn, so it must be found before the setText calls below
		// fire the watcher.
		mDeleteBtn = (Button) findViewById(R.id.notes_delete);
		mDeleteBtn.setBackgroundResource(R.drawable.button_delete_selector);
		mDeleteBtn.setOnClickListener(onClickListener);
		// The id falls back to 1 when the extra is missing.
		mEvent = getEventDataFromDB(getIntent().getLongExtra("event_id", 1));
		Logger.info(DEBUG_TAG, "Notes: " + mEvent.getNote());
		// A null or empty stored note shows an empty field.
		if ((mEvent.getNote() != null) && (mEvent.getNote().length() > 0)) {
			mNotes.setText(mEvent.getNote());
		} else {
			mNotes.setText("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mShareBtn = null;
		mDeleteBtn = null;
		mTitle = null;
		mDialog = null;
		mNotes = null;
		mEvent = null;
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("key_notes", mNotes.getText().toString().trim());
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	private void createHeader() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.notes);
		mTitle.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		// The shared header's next button is reused as the share button.
		mShareBtn = (Button) findViewById(R.id.next_btn);
		mShareBtn.setBackgroundResource(R.drawable.share_selector);
		mShareBtn.setOnClickListener(onClickListener);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isClicked) {
				isClicked = true;
				String text = mNotes.getText().toString().trim();
				switch (v.getId()) {
					case R.id.notes_delete:
						// Delete opens only when no dialog is showing and the trimmed text is not
						// empty. Share with empty text shows a notice instead.
						if ((mDialog == null || !mDialog.isShowing()) && (text.length() > 0)) {
							showDeleteDialog();
						}
						break;
					case R.id.next_btn:
						// No second dialog opens while one is showing; empty text shows the
						// event_notes_dialog notice instead of the share choices.
						if (mDialog == null || !mDialog.isShowing()) {
							if (text.length() == 0) {
								showAlertDialog();
							} else {
								showShareDialog();
							}
						}
						break;
				}
				isClicked = false;
			}
		}
	};

	private EventDAO getEventDataFromDB(long eventID) {
		DBAdapter mDBAdapter = DBAdapter.getInstance(this);
		mDBAdapter.open();
		EventDAO event = EventDAO.getEventDataFromCursor(mDBAdapter.getEvent(eventID));
		mDBAdapter.close();
		return event;
	}

	private void showAlertDialog() {
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.event_notes_dialog);
		Button ok = (Button) mDialog.findViewById(R.id.alert_ok);
		ok.setOnClickListener(dialogClicklistener);
		mDialog.show();
	}

	private void showShareDialog() {
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.share_dialog);
		Button faceBookButton = (Button) mDialog.findViewById(R.id.facebookButton);
		faceBookButton.setOnClickListener(dialogClicklistener);
		Button twitterButton = (Button) mDialog.findViewById(R.id.twitterButton);
		twitterButton.setOnClickListener(dialogClicklistener);
		Button emailButton = (Button) mDialog.findViewById(R.id.emailButton);
		emailButton.setOnClickListener(dialogClicklistener);
		Button cancel = (Button) mDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(dialogClicklistener);
		mDialog.show();
	}

	private OnClickListener dialogClicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The share texts are built on every dialog click, including ok and cancel, before the
			// button is checked.
			String title = Html.fromHtml(mEvent.getName()).toString();
			String description = Html.fromHtml(mEvent.getDescription()).toString();
			String notes = mNotes.getText().toString().trim();
			// The convention name comes from the app's private preferences, with a fixed default
			// when it is not stored.
			SharedPreferences myPrefs = getSharedPreferences("dc_comics_pref", MODE_PRIVATE);
			String tweet = "Check out " + title.trim() + " at " + myPrefs.getString("convention_name", "DC EVENTS")
					+ " #AskTalbeRa";
			String subject = "DC Entertainment Events: " + title;
			String body = notes + "\n\n" + description + ".\nI'm using the DC Entertainment Events App. You can download the app on Google Play!";
			if (mDialog != null) {
				switch (v.getId()) {
					case R.id.facebookButton:
						// Facebook gets the subject and body joined, Twitter gets only the short
						// tweet, and email gets the subject and body separately.
						new ShareUtil(EventNotesActivity.this).shareTextOnFaceBook(subject + "\n\n" + body);
						break;
					case R.id.twitterButton:
						new ShareUtil(EventNotesActivity.this).shareWithTwitter(tweet);
						break;
					case R.id.emailButton:
						new ShareUtil(EventNotesActivity.this).shareWithEmail(subject, body, null);
						break;
					// alert_yes comes from the delete dialog. It clears the note in memory and in
					// the database and empties the field. alert_ok, alert_no and cancel match no
					// case and only dismiss.
					case R.id.alert_yes:
						mEvent.setNote(null);
						DBAdapter mDBAdapter = DBAdapter.getInstance(EventNotesActivity.this);
						mDBAdapter.open();
						mDBAdapter.updateEventNotes(mEvent.getID(), mEvent.getNote());
						mDBAdapter.close();
						mNotes.setText("");
						break;
				}
				mDialog.dismiss();
				mDialog = null;
			}
		}
	};

	private void showDeleteDialog() {
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.remove_frommycon_dialog);
		((TextView) mDialog.findViewById(R.id.alert_text)).setText(R.string.delete_notes);
		Button ok = (Button) mDialog.findViewById(R.id.alert_yes);
		ok.setOnClickListener(dialogClicklistener);
		Button cancel = (Button) mDialog.findViewById(R.id.alert_no);
		cancel.setOnClickListener(dialogClicklistener);
		mDialog.show();
	}
}
