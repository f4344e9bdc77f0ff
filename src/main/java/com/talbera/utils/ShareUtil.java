/*
 * Every share builds an ACTION_SEND intent and passes it down one path. shareText or shareImage
 * set the payload, and sendOrOpenWeb pins the intent to the service's app package or swaps in a
 * browser view of its web share page. start then launches the result. Images travel as a file Uri
 * that writeTempImage writes to one fixed file. The constructor's Context serves every lookup and
 * launch.
 */
package com.talbera.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.talbera.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shares text and images through the Facebook and Twitter apps, falling back to their web share
 * pages when the app is not installed, and through e-mail.
 */
public class ShareUtil {
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final String TWITTER_PACKAGE = "com.twitter.android";
	private static final String FACEBOOK_SHARE_URL = "https://www.facebook.com/sharer/sharer.php";
	private static final String TWITTER_SHARE_URL = "https://twitter.com/intent/tweet";

	/**
	 * It may be an Activity or any other Context; start adds the new-task flag when it is not an
	 * Activity.
	 */
	private final Context mContext;

	public ShareUtil(Context context) {
		mContext = context;
	}

	public void shareTextOnFaceBook(String text) {
		// The text is URL-encoded as the query value, so "a & b" becomes "a+%26+b" and cannot
		// break the query.
		shareText(FACEBOOK_PACKAGE, text, FACEBOOK_SHARE_URL + "?t=" + encode(text));
	}

	public void shareWithTwitter(String text) {
		shareText(TWITTER_PACKAGE, text, TWITTER_SHARE_URL + "?text=" + encode(text));
	}

	/**
	 * The web share page cannot take the image, so without the app it opens empty.
	 */
	public void shareImageOnFaceBook(byte[] image) {
		shareImage(FACEBOOK_PACKAGE, image, FACEBOOK_SHARE_URL);
	}

	public void shareImageOnTwitter(byte[] image) {
		shareImage(TWITTER_PACKAGE, image, TWITTER_SHARE_URL);
	}

	/**
	 * Opens a chooser of mail apps; image may be null for a text-only mail.
	 */
	public void shareWithEmail(String subject, String body, byte[] image) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This type asks for apps that handle mail messages rather than any text receiver.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (image != null) {
			Uri uri = writeTempImage(image);
			// A failed write still sends the mail, only without the attachment.
			if (uri != null)
				intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		start(Intent.createChooser(intent, mContext.getString(R.string.email)));
	}

	private void shareText(String packageName, String text, String webUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		sendOrOpenWeb(intent, packageName, webUrl);
	}

	private void shareImage(String packageName, byte[] image, String webUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		Uri uri = writeTempImage(image);
		// When the write fails, the intent goes out with no stream.
		if (uri != null)
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		sendOrOpenWeb(intent, packageName, webUrl);
	}

	private void sendOrOpenWeb(Intent intent, String packageName, String webUrl) {
		// setPackage narrows the intent to that one app. resolveActivity then gives null when the
		// app is not installed, which is what sends the user to the web page instead.
		intent.setPackage(packageName);
		if (intent.resolveActivity(mContext.getPackageManager()) != null)
			start(intent);
		else
			start(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
	}

	private void start(Intent intent) {
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
		if (!(mContext instanceof android.app.Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.warn(getClass().getName(), "No activity for " + intent);
		}
	}

	/**
	 * Writes the image to temp.jpg on external storage (FullImageActivity deletes it on resume);
	 * null when it cannot be written.
	 */
	private Uri writeTempImage(byte[] image) {
		if (image == null)
			return null;
		// The name is always the same, so each share overwrites the image of the previous one.
		File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(image);
			return Uri.fromFile(file);
		} catch (IOException e) {
			Logger.warn(getClass().getName(), "Image not written: " + e.getMessage());
			return null;
		}
	}

	private static String encode(String text) {
		try {
			// Null text is encoded as an empty string, so the share page gets an empty parameter
			// rather than the word "null".
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch only satisfies the checked exception.
			return "";
		}
	}
}
