/*
 * Drives the photo gallery flow under Robolectric: the home screen's Gallery button, the sign-in
 * dialog's web page, the photo grid, the full photo's like, share and comment buttons, and the
 * comments list, plus DateFormatter.getDifference. openFullImage is the common path: it clicks
 * Gallery on home(), feeds the page from signInPage() a callback URL with a code, builds
 * PhotoGalleryActivity from the started intent, waits for four loaded thumbnails and taps one.
 * Tests share static state with the app, such as InstagramDAO.mInstagramDAOArrayList, and each
 * getNextStartedActivity call takes the next queued intent, so clicks and reads must pair in
 * order. standIn reads a photo's record back over HTTP.
 */
package com.talbera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbera.Host;
import com.talbera.adapters.ImageGridAdapter;
import com.talbera.dao.InstagramDAO;
import com.talbera.utils.Constants;
import com.talbera.utils.DateFormatter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** The Gallery button signs in, the grid fills with thumbnails, a tap opens the photo. */
	@Test
	public void galleryButtonSignsInAndShowsThumbnails() {
		Intent full = openFullImage(2);
		// The tapped grid position travels as the "id" extra (here 2), and the token obtained at
		// sign-in travels with it as access_token.
		assertEquals(2, full.getIntExtra("id", -1));
		assertNotNull(full.getStringExtra("access_token"));
	}

	/** Sign-in rules: one dialog at a time, the page's own links load in it, a denied sign-in opens nothing. */
	@Test
	public void signInDialogShowsOnceAndOpensTheGalleryOnlyWithACode() {
		HomeActivity home = home();
		home.findViewById(R.id.imageButton4).performClick();
		// Two clicks with no looper idle between them; exactly one dialog is shown, so a click
		// while the sign-in dialog is up opens no second one.
		home.findViewById(R.id.imageButton4).performClick();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		WebView page = signInPage();
		// false means the WebView loads the URL itself, so the sign-in page's own address stays
		// inside the dialog; true on the callback URL means the app takes that navigation over.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, PhotoGalleryActivity.AUTHURL));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				PhotoGalleryActivity.CALLBACKURL + "?error=access_denied"));
		// Runs the main looper's pending tasks so the flag and the started-activity queue below
		// reflect how the denied callback was handled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Constants.isLoginDialogShowing);
		// A callback with error=access_denied and no code starts no activity, unlike the code
		// callback in openFullImage, which starts PhotoGalleryActivity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** Age and likes, like (a tap while it runs ignored) then unlike on the stand-in, share by email, comments. */
	@Test
	public void fullImageLikesSharesAndOpensComments() throws Exception {
		// The full-image screen is built from the intent of tapping grid position 1, so it starts
		// with the position and token a real tap gives it.
		FullImageActivity activity = Robolectric.buildActivity(FullImageActivity.class, openFullImage(1)).setup().get();
		// Entry 1 of the static list is expected to be the photo shown, matching the tapped
		// position.
		InstagramDAO photo = InstagramDAO.mInstagramDAOArrayList.get(1);
		String token = activity.getIntent().getStringExtra("access_token");
		// The starting like state and count are read rather than assumed; every expected value
		// below is derived from them.
		boolean liked = photo.getUserLiked();
		int count = photo.getLikesCount();
		TextView likes = (TextView) activity.findViewById(R.id.likes);
		assertEquals(count + " Likes", likes.getText().toString());
		// The age line is DateFormatter.getDifference of the created time parsed as a long, the
		// same seconds value photoAge passes.
		assertEquals(DateFormatter.getDifference(Long.parseLong(photo.getCreatedTime())),
				((TextView) activity.findViewById(R.id.since)).getText().toString());

		// A second tap while the like runs (its dialog cancelled) sends nothing more.
		activity.findViewById(R.id.btnLike).performClick();
		ShadowDialog.getLatestDialog().cancel();
		activity.findViewById(R.id.btnLike).performClick();
		// One change, not two: with count 5, an unliked photo should read 6 Likes and a liked one
		// 4 Likes.
		int changed = liked ? count - 1 : count + 1;
		// The wait also requires AsyncTask's shared pool to be idle with an empty queue, so no
		// second like request could still be running when the count is checked.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Host.waitUntil("like", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& likes.getText().toString().equals(changed + " Likes"));
		// Runs any results still queued on the main looper, then checks that the text still shows
		// the single-change value.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(changed + " Likes", likes.getText().toString());
		assertEquals(!liked, photo.getUserLiked());
		// standIn reads the server's record as this token's user sees it, so the like is checked
		// where it was sent, not only on screen.
		assertEquals(!liked, standIn(token, photo.getId()).getBoolean("user_has_liked"));
		// Clicking again reverses the like; the count returns to its starting value and
		// user_has_liked to its starting state.
		activity.findViewById(R.id.btnLike).performClick();
		Host.waitUntil("unlike", () -> likes.getText().toString().equals(count + " Likes"));
		assertEquals(liked, standIn(token, photo.getId()).getBoolean("user_has_liked"));

		ImageView image = (ImageView) activity.findViewById(R.id.imageView);
		// Share needs the downloaded photo; without a drawable the share button only toasts, as
		// failedLikeKeepsStateAndShareWaitsForThePhoto shows.
		Host.waitUntil("the photo", () -> image.getDrawable() != null);
		// next_btn opens the share dialog, whose email button starts an intent holding the mail
		// intent in Intent.EXTRA_INTENT, as a chooser intent does.
		activity.findViewById(R.id.next_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.emailButton).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		// The attachment's Uri path names a local file; a non-zero length shows the photo was
		// written out before the mail was offered.
		File sent = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(sent.length() > 0);

		activity.findViewById(R.id.btnComment).performClick();
		// The comments intent carries the position (1) and the token unchanged from this screen's
		// own intent.
		Intent comments = shadowOf(activity).getNextStartedActivity();
		assertEquals(InstagramCommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(1, comments.getIntExtra("position", -1));
		assertEquals(token, comments.getStringExtra("access_token"));
	}

	/** The photo's comments with their users; a posted comment reaches the stand-in and the list. */
	@Test
	public void commentsListAndPostOne() throws Exception {
		FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, openFullImage(0)).setup().get();
		// Opening comments through the button gives InstagramCommentsActivity the intent the app
		// itself builds.
		full.findViewById(R.id.btnComment).performClick();
		InstagramCommentsActivity activity = Robolectric
				.buildActivity(InstagramCommentsActivity.class, shadowOf(full).getNextStartedActivity()).setup().get();
		InstagramDAO photo = InstagramDAO.mInstagramDAOArrayList.get(0);
		LinearLayout holder = (LinearLayout) activity.findViewById(R.id.holder);
		// One row per comment already in the photo's list; each row's title is the username, two
		// spaces, then the text.
		int rows = photo.getCommentsArrayList().size();
		assertEquals(rows, holder.getChildCount());
		assertEquals("comic_kim  Looks great!", rowText(holder, 0));

		TextView comment = (TextView) activity.findViewById(R.id.comment);
		// A nanoTime suffix makes the text differ from any comment already on the photo, so the
		// new row and the server's last comment can be matched to this post.
		String text = "Posted " + System.nanoTime();
		// The spaces around the text are expected to be trimmed: both the new row and the posted
		// text are compared with the bare text.
		comment.setText(" " + text + " ");
		activity.findViewById(R.id.send).performClick();
		// The new row is appended after the existing ones, at index rows, and the input field is
		// cleared afterwards.
		Host.waitUntil("the comment", () -> holder.getChildCount() == rows + 1);
		assertEquals("talbera_fan  " + text, rowText(holder, rows));
		assertEquals("", comment.getText().toString());
		// The server lists the photo's comments in order, so the last entry of comments.data must
		// be this post.
		JSONArray posted = standIn(activity.getIntent().getStringExtra("access_token"), photo.getId())
				.getJSONObject("comments").getJSONArray("data");
		assertEquals(text, posted.getJSONObject(posted.length() - 1).getString("text"));

		// Whitespace-only input is refused at once with a toast, and the row count stays at rows +
		// 1.
		comment.setText("   ");
		activity.findViewById(R.id.send).performClick();
		assertEquals("Please enter a comment to post!", ShadowToast.getTextOfLatestToast());
		assertEquals(rows + 1, holder.getChildCount());
		ImageView image = (ImageView) full.findViewById(R.id.imageView);
		// Returns only after every row's thumbnail and the full photo have a drawable.
		Host.waitUntil("the pictures", () -> {
			for (int i = 0; i < holder.getChildCount(); i++)
				if (((ImageView) holder.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null)
					return false;
			return image.getDrawable() != null;
		});
	}

	/** A failed like (bad token) leaves the state as it was; share waits for a photo that is not in. */
	@Test
	public void failedLikeKeepsStateAndShareWaitsForThePhoto() {
		// A photo built by hand replaces the static list, so FullImageActivity at id 0 shows it
		// without the sign-in path; its created time is in seconds, as the age line expects.
		InstagramDAO photo = new InstagramDAO();
		photo.setId("1002_187083663");
		photo.setCreatedTime(String.valueOf(System.currentTimeMillis() / 1000));
		photo.setLikesCount(7);
		// This image address is not expected to yield a photo, so the photo load ends without a
		// drawable.
		photo.setStandResolutionImageURL("https://api.instagram.com/no/such/photo");
		InstagramDAO.mInstagramDAOArrayList = new ArrayList<>();
		InstagramDAO.mInstagramDAOArrayList.add(photo);
		// The token "bad" is not one any sign-in produced, so the like request is expected to
		// fail.
		FullImageActivity activity = Robolectric.buildActivity(FullImageActivity.class,
				new Intent().putExtra("id", 0).putExtra("access_token", "bad")).setup().get();
		String oops = activity.getString(R.string.oops_something_is_wrong_please_try_again_later_);

		activity.findViewById(R.id.btnLike).performClick();
		// The failure shows the oops string as a toast; the liked flag, the count of 7 and the
		// Likes text must all stay as they were.
		Host.waitUntil("the failed like", () -> oops.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(photo.getUserLiked());
		assertEquals(7, photo.getLikesCount());
		assertEquals("7 Likes", ((TextView) activity.findViewById(R.id.likes)).getText().toString());

		View progress = activity.findViewById(R.id.progressBar);
		// The progress bar turning GONE marks the end of the photo load, here without a photo.
		Host.waitUntil("the photo load to end", () -> progress.getVisibility() == View.GONE);
		// Share with no photo only toasts please_wait_for_the_photo_to_download_, and the latest
		// dialog is not left showing.
		activity.findViewById(R.id.next_btn).performClick();
		assertEquals(activity.getString(R.string.please_wait_for_the_photo_to_download_),
				ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A refused sign-in code shows the error and fetches no photos; a grid with no photo list shows its alert. */
	@Test
	public void failedSignInShowsAnErrorAndNoGrid() {
		// The gallery is started with an empty mRequest_token, so the sign-in is expected to fail.
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class,
				new Intent().putExtra("mRequest_token", "")).setup().get();
		// The first dialog shown is the progress dialog; its closing marks the end of the sign-in
		// attempt.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		Host.waitUntil("the sign-in", () -> !progress.isShowing());
		assertEquals(gallery.getString(R.string.fetching_photos_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		GridView grid = (GridView) gallery.findViewById(R.id.grid_view);
		// With sign-in refused no photos are fetched, so the grid never gets an adapter.
		assertNull(grid.getAdapter());

		// Dismissing the alert and resetting the alert record means the alert read after
		// setAdapter can only be the adapter's own.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowAlertDialog.reset();
		// An ImageGridAdapter set by hand with no photos to show gives 0 cells and its own alert,
		// which is then the only dialog showing.
		grid.setAdapter(new ImageGridAdapter(gallery));
		// Runs the main looper so work started by setAdapter happens before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, grid.getCount());
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		assertEquals("Unable to fetch photos ... Please try again later",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** DateFormatter.getDifference: a photo's age in its largest whole unit. */
	@Test
	public void photoAge() {
		// now is in seconds, as getDifference takes. Worked cases: 30 s ago and 600 s ahead both
		// give "just now", so a future time is not an error; 60 s gives the singular "1 minute
		// ago"; 5 h 59 s gives "5 hours ago", the spare seconds dropped; 20 days gives "2 weeks
		// ago" (20 / 7 = 2) and 400 days "1 year ago".
		long now = System.currentTimeMillis() / 1000;
		assertEquals("just now", DateFormatter.getDifference(now - 30));
		assertEquals("just now", DateFormatter.getDifference(now + 600));
		assertEquals("1 minute ago", DateFormatter.getDifference(now - 60));
		assertEquals("5 hours ago", DateFormatter.getDifference(now - 5 * 3600 - 59));
		assertEquals("6 days ago", DateFormatter.getDifference(now - 6 * 86400));
		assertEquals("2 weeks ago", DateFormatter.getDifference(now - 20 * 86400));
		assertEquals("1 year ago", DateFormatter.getDifference(now - 400 * 86400));
	}

	private static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// HomeActivity.BannerFlag is set once home's conventions load, online or off, as
		// HomeTest's offline test shows.
		Host.waitUntil("home's conventions load", () -> HomeActivity.BannerFlag);
		return home;
	}

	private static WebView signInPage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's content view holds the WebView as its first child; the assertion checks
		// that its last load started with AUTHURL.
		WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(PhotoGalleryActivity.AUTHURL));
		return page;
	}

	/** From Home's Gallery button to the intent of a tap on the grid's photo at position. */
	private static Intent openFullImage(int position) {
		HomeActivity home = home();
		home.findViewById(R.id.imageButton4).performClick();
		WebView page = signInPage();
		// true here means the app takes the callback over; the code from its query becomes the
		// mRequest_token extra of the activity it starts.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				PhotoGalleryActivity.CALLBACKURL + "?code=c0de"));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("c0de", next.getStringExtra("mRequest_token"));

		// PhotoGalleryActivity is built from exactly the intent the callback started.
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, next).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.grid_view);
		// Four cells are expected; a cell counts as loaded once its image has a drawable and its
		// progress bar is GONE.
		Host.waitUntil("the grid", () -> grid.getAdapter() != null && grid.getChildCount() == 4);
		Host.waitUntil("the thumbnails", () -> {
			for (int i = 0; i < 4; i++) {
				View cell = grid.getChildAt(i);
				if (((ImageView) cell.findViewById(R.id.imageView)).getDrawable() == null
						|| cell.findViewById(R.id.progressBar).getVisibility() != View.GONE)
					return false;
			}
			return true;
		});
		// The sign-in dialog flag is cleared by the time the grid is up.
		assertFalse(Constants.isLoginDialogShowing);
		// The position is passed both as the position and as the row id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent full = shadowOf(gallery).getNextStartedActivity();
		assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
		return full;
	}

	private static String rowText(LinearLayout holder, int row) {
		return ((TextView) holder.getChildAt(row).findViewById(R.id.title)).getText().toString();
	}

	/** The stand-in's current record of a photo as the token's user sees it. */
	private static JSONObject standIn(String token, String id) throws Exception {
		// Reads the recent-media list for the fixed user id in the path with the given token, so
		// user_has_liked is as that token's user sees it, and returns the entry whose id matches.
		try (InputStream in = new URL(PhotoGalleryActivity.APIURL + "/users/187083663/media/recent/?access_token="
				+ token).openStream()) {
			JSONArray data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
			for (int i = 0; i < data.length(); i++)
				if (data.getJSONObject(i).getString("id").equals(id))
					return data.getJSONObject(i);
		}
		// No matching id fails the test rather than returning null.
		throw new AssertionError("no photo " + id);
	}
}
