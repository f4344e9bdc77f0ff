/*
 * Shows the comments of one media item from the shared InstagramDAO list and lets the user post a
 * new one. onCreate reads the list index and access token from the launching intent and builds the
 * item's comments endpoint. onResume rebuilds the rows from the item's user name, comment and
 * picture URL lists. Send starts AddComment, which posts on a background thread and, on a 200
 * status, appends the signed-in user's row without reloading. getView builds each styled row.
 */
package com.talbera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.talbera.adapters.InstagramCommentsListAdapter;
import com.talbera.dao.InstagramDAO;
import com.talbera.urlimageviewhelper.UrlImageViewHelper;
import com.talbera.utils.FontUtil;
import com.talbera.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Comments page activity.
 */
public class InstagramCommentsActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Reassigned by every getView call, so it holds only the most recently inflated row.
	 */
	private View mView;

	/**
	 * One row per comment; cleared and refilled on each resume, and appended to after a successful
	 * post.
	 */
	private LinearLayout mHolder;
	private TextView mComments;
	private ImageView mProfilePic;
	private LayoutInflater mInflater;

	private TextView mTitle;
	private Button mNext;
	private Button mSend;
	private Button mPhoto;
	private EditText mAddComment;

	/**
	 * Index into InstagramDAO.mInstagramDAOArrayList choosing the media item; 0 when the intent
	 * has no "position" extra.
	 */
	private int mPosition;

	private TextView mCommentsCount;

	/**
	 * Cleared before each post and written only when its response arrives. A post with no response
	 * leaves it 0, and the error toast then shows that value.
	 */
	private int mCommentResponseCode;
	/**
	 * Sent as a form field with every post; null if the intent carried no "access_token" extra.
	 */
	private String mAccessToken;
	private String mInstagramCommentURL;

	private ProgressDialog mProgressDialog;
	private InstagramCommentsListAdapter mInstagramCommentsListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.instagram_comments_activity);

		mPosition = getIntent().getIntExtra("position", 0);
		Logger.info(getClass().getName(), "Position  : " + mPosition);

		mAccessToken = getIntent().getStringExtra("access_token");

		mTitle = ((TextView) findViewById(R.id.title));
		mTitle.setTypeface(FontUtil.TYPEFACE_AVENIR_HEAVY);
		mTitle.setText(R.string.comments);

		mNext = (Button) findViewById(R.id.next_btn);
		mNext.setVisibility(View.GONE);

		mAddComment = (EditText) findViewById(R.id.comment);

		mHolder = (LinearLayout) findViewById(R.id.holder);

		mSend = (Button) findViewById(R.id.send);
		mSend.setOnClickListener(this);

		mInflater = LayoutInflater.from(this);

		mInstagramCommentURL = "https://api.instagram.com/v1/media/"
				+ InstagramDAO.mInstagramDAOArrayList.get(mPosition).getId()
				+ "/comments";
		Logger.info(getClass().getName(), "Instagram Comment Link : "
				+ mInstagramCommentURL);
	}

	@Override
	protected void onResume() {

		// Clearing first keeps rows from doubling when the activity resumes again, for example
		// after coming back from another screen.
		mHolder.removeAllViews();

		// The bound is the comment list's size, and the name and picture lists are read at the
		// same index i, so all three must be parallel and at least that long.
		for (int i = 0; i < InstagramDAO.mInstagramDAOArrayList.get(mPosition)
				.getCommentsArrayList().size(); i++) {
			String userName = InstagramDAO.mInstagramDAOArrayList
					.get(mPosition).getUserProfileNameArrayList().get(i);
			String comment = InstagramDAO.mInstagramDAOArrayList
					.get(mPosition).getCommentsArrayList().get(i);
			mHolder.addView(getView(
					userName,
					comment,
					InstagramDAO.mInstagramDAOArrayList.get(mPosition)
							.getUserProfilePicURLArrayList().get(i)));

		}
		super.onResume();
	}

	/**
	 * Posts the entered comment when the send button is clicked.
	 */
	@Override
	public void onClick(View v) {
		// Only the send button has this listener, set in onCreate.
		switch (v.getId()) {
		case R.id.send:
			// Trimming makes whitespace-only input count as empty, so "   " shows the toast and
			// posts nothing.
			if (!(mAddComment.getText().toString().trim())
					.equalsIgnoreCase("")) {
				new AddComment().execute();
			} else {
				Toast.makeText(this, "Please enter a comment to post!",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private View getView(String userName, String comment,
			String userProfilePicURL) {

		// Inflated with no parent, so the returned row is unattached until the caller adds it to
		// mHolder.
		mView = mInflater.inflate(R.layout.instagram_comments_list_item, null);

		this.mComments = (TextView) mView.findViewById(R.id.title);
		mProfilePic = (ImageView) mView.findViewById(R.id.thumbnail);

		// Two spaces separate name and comment: "ana" and "hi" give "ana  hi", the name spans
		// cover 0 to 3 and the comment spans cover 4 to 7, so the second space takes the comment
		// style.
		String commentText = userName + "  " + comment;
		SpannableString textToDisplay = new SpannableString(commentText);

		// StyleSpan receives only the typeface's style flags, so the font family itself is not
		// applied to the text.
		textToDisplay.setSpan(new StyleSpan(FontUtil.TYPEFACE_AVENIR_HEAVY
				.getStyle()), 0, userName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textToDisplay.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.username_color)), 0, userName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textToDisplay.setSpan(new StyleSpan(FontUtil.TYPEFACE_AVENIR_BOOK
				.getStyle()), userName.length() + 1, commentText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textToDisplay.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.comments_color)), userName.length() + 1,
				commentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		this.mComments.setText(textToDisplay, BufferType.SPANNABLE);

		UrlImageViewHelper
				.setUrlDrawable(mProfilePic, userProfilePicURL);

		return mView;
	}

	/**
	 * Async task to add a comment
	 * 
	 */
	private class AddComment extends AsyncTask<String, String, String> {

		/** The comment as the user sent it, read on the UI thread before the post. */
		private String mText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Copying here means the background thread never touches the view, and the row added
			// afterwards shows exactly the text that was sent.
			mText = mAddComment.getText().toString().trim();
			mCommentResponseCode = 0;
			mProgressDialog = new ProgressDialog(InstagramCommentsActivity.this);
			mProgressDialog.setMessage(getResources().getString(R.string.please_wait_));
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelling hides the dialog but does not cancel the task, so onPostExecute still
			// runs and shows its toast.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			// A new client per post; its connection manager is shut down after the request,
			// whether it succeeded or threw a caught exception.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(mInstagramCommentURL);

			// Two form fields, url-encoded: text "nice pic" is sent as text=nice+pic.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("access_token",
					mAccessToken));
			nameValuePairs.add(new BasicNameValuePair("text", mText));
			// Execute HTTP Post Request
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				// Written on the background thread and read in onPostExecute, which AsyncTask runs
				// on the UI thread after this method returns.
				mCommentResponseCode = response.getStatusLine().getStatusCode();
				Logger.info(InstagramCommentsActivity.this.getClass().getName(),
						"Response Message : "
								+ response.getStatusLine().getReasonPhrase());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			httpclient.getConnectionManager().shutdown();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Only exactly 200 counts as success; any other status, or 0 after a caught exception,
			// gives the error toast.
			if (mCommentResponseCode == 200) {
				Toast.makeText(InstagramCommentsActivity.this, "Comment Added Successfully!",
						Toast.LENGTH_SHORT).show();
				// Uses the signed-in user's name and picture that PhotoGalleryActivity stored in
				// InstagramDAO; the item's comment lists are left unchanged.
				mHolder.addView(getView(InstagramDAO.mUserName, mText,
						InstagramDAO.mUserProfileImageURL));
				// Cleared only on success, so after a failure the text stays for a retry.
				mAddComment.setText("");
			} else {
				Toast.makeText(
						InstagramCommentsActivity.this,
						"Oops!! Something is wrong :: Response Code : "
								+ mCommentResponseCode, Toast.LENGTH_SHORT)
						.show();
			}

		}

	}
}
