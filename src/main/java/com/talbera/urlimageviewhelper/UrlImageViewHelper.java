/*
 * Each request goes through three layers: the in-memory LRU of decoded bitmaps, then a cache file
 * named by a digest of the url, then the network. sWantedUrls records the latest url per view, and
 * sWaiting groups the views waiting on one download. One LoadTask therefore serves all of them,
 * and a view reused for another url ignores stale results. These maps are unsynchronized and are
 * touched only in setUrlDrawable, apply and onPostExecute.
 */
package com.talbera.urlimageviewhelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talbera.utils.ItemHolder;
import com.talbera.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Loads images from http(s) URLs into ImageViews. Images are cached in memory and as files in the
 * context's cache dir; a file older than the cache duration is downloaded again. All methods must
 * be called on the main thread, and views are only ever given a BitmapDrawable or the default
 * drawable, always on the main thread.
 */
public final class UrlImageViewHelper {
	private static final String TAG = UrlImageViewHelper.class.getName();

	/** Cache duration of the forms that take none: three days. */
	public static final long CACHE_DURATION_THREE_DAYS = 3L * 24 * 60 * 60 * 1000;

	/**
	 * Per-download limits in milliseconds; when one runs out, the load ends as a failure.
	 */
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	/** Decoded images by url, limited to an eighth of the heap. */
	private static final LruCache<String, Loaded> sMemoryCache = new LruCache<String, Loaded>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String url, Loaded value) {
			// Sizes are in bytes, so the cap is too: a 256 MB heap allows 32 MB of bitmaps. Every
			// entry counts at least 1 toward the cap.
			return Math.max(1, value.bitmap.getByteCount());
		}
	};

	/** The url each view was last asked to show; a result for another url is not applied. */
	private static final WeakHashMap<ImageView, String> sWantedUrls = new WeakHashMap<ImageView, String>();

	/** Views waiting for a download in progress, by url, so each url is fetched once at a time. */
	private static final HashMap<String, ArrayList<Request>> sWaiting = new HashMap<String, ArrayList<Request>>();

	/**
	 * No instances; everything is static.
	 */
	private UrlImageViewHelper() {
	}

	public static void setUrlDrawable(ImageView imageView, String url) {
		setUrlDrawable(imageView, url, null, CACHE_DURATION_THREE_DAYS, null);
	}

	/**
	 * defaultDrawable is shown until the image is in, and stays when it cannot be loaded.
	 */
	public static void setUrlDrawable(ImageView imageView, String url, Drawable defaultDrawable,
			long cacheDurationMs) {
		setUrlDrawable(imageView, url, defaultDrawable, cacheDurationMs, null);
	}

	/**
	 * Clears the holder's image and shows its progress bar until the image is in; the progress bar
	 * is hidden when the load ends, whether it worked or not.
	 */
	public static void setUrlDrawableWithEffects(ItemHolder holder, String url) {
		final ProgressBar progressBar = holder.getProgressBar();
		// Holders without a progress bar just get the image.
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
		setUrlDrawable(holder.getImageView(), url, null, CACHE_DURATION_THREE_DAYS, new UrlImageViewCallback() {
			@Override
			public void onLoaded(ImageView imageView, Drawable loadedDrawable, String url, boolean loadedFromCache) {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The callback, if any, runs once the view gets its image (loadedDrawable set) or the load
	 * fails (loadedDrawable null), but not when the view has been asked for another url meanwhile.
	 */
	private static void setUrlDrawable(ImageView imageView, String url, Drawable defaultDrawable,
			long cacheDurationMs, UrlImageViewCallback callback) {
		// A null view ends here without calling the callback.
		if (imageView == null)
			return;
		// An empty url also forgets the view's wanted url, so a download still running for it
		// cannot overwrite the default; the callback runs at once with a null drawable.
		if (TextUtils.isEmpty(url)) {
			sWantedUrls.remove(imageView);
			imageView.setImageDrawable(defaultDrawable);
			if (callback != null)
				callback.onLoaded(imageView, null, url, false);
			return;
		}
		// Recorded before any lookup, so a later request for this view replaces it and an older
		// download's result is dropped.
		sWantedUrls.put(imageView, url);
		Loaded cached = sMemoryCache.get(url);
		// A memory entry older than the duration is not used and falls through to the file check.
		// With a one-hour duration, an entry stored two hours ago is reloaded.
		if (cached != null && isFresh(cached.time, cacheDurationMs)) {
			apply(new Request(imageView, callback), url, cached.bitmap, true);
			return;
		}
		// The default shows while loading and replaces any image left from the view's previous
		// url.
		imageView.setImageDrawable(defaultDrawable);
		ArrayList<Request> waiting = sWaiting.get(url);
		// Only the first request for a url starts a task; later ones join its list.
		if (waiting == null) {
			waiting = new ArrayList<Request>();
			sWaiting.put(url, waiting);
			// The cache directory comes from the context of the view that started the download.
			File file = new File(imageView.getContext().getCacheDir(), cacheFileName(url));
			// The thread pool lets several urls load at the same time.
			new LoadTask(url, file, cacheDurationMs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// Asked again for the same url while it loads: only the latest request of the view counts.
		for (Iterator<Request> it = waiting.iterator(); it.hasNext();) {
			if (it.next().imageView == imageView)
				it.remove();
		}
		waiting.add(new Request(imageView, callback));
	}

	private static void apply(Request request, String url, Bitmap bitmap, boolean fromCache) {
		// Removing the wanted url marks this view's request as done.
		sWantedUrls.remove(request.imageView);
		Drawable drawable = null;
		// A null bitmap means the load failed: the view keeps the default drawable and the
		// callback gets null.
		if (bitmap != null) {
			drawable = new BitmapDrawable(request.imageView.getResources(), bitmap);
			request.imageView.setImageDrawable(drawable);
		}
		if (request.callback != null)
			request.callback.onLoaded(request.imageView, drawable, url, fromCache);
	}

	private static boolean isFresh(long time, long cacheDurationMs) {
		// Age measured from the given time. Four days is stale under the three-day duration, and a
		// zero or negative duration never counts as fresh for a past time.
		return System.currentTimeMillis() - time < cacheDurationMs;
	}

	/** MD5 of the url in hex, so any url gives a safe, distinct file name. */
	private static String cacheFileName(String url) {
		try {
			// The digest is 16 bytes, so the name is "img_" plus 32 hex characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			StringBuilder name = new StringBuilder("img_");
			// & 0xff keeps negative bytes from sign-extending, so each byte gives exactly two
			// lowercase hex digits.
			for (byte b : digest)
				name.append(String.format("%02x", b & 0xff));
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			// Used only when MD5 is unavailable.
			return "img_" + Integer.toHexString(url.hashCode());
		}
	}

	/**
	 * One view's pending request: the view, plus the callback to run when its url's load ends.
	 */
	private static class Request {
		final ImageView imageView;
		final UrlImageViewCallback callback;

		Request(ImageView imageView, UrlImageViewCallback callback) {
			this.imageView = imageView;
			this.callback = callback;
		}
	}

	/** A decoded image with the time it was downloaded. */
	private static class Loaded {
		final Bitmap bitmap;
		final long time;
		/**
		 * True when the image was read from the cache file; memory hits pass true to apply
		 * directly.
		 */
		final boolean fromCache;

		Loaded(Bitmap bitmap, long time, boolean fromCache) {
			this.bitmap = bitmap;
			this.time = time;
			this.fromCache = fromCache;
		}
	}

	/**
	 * Reads the image from a fresh cache file or downloads it (and stores the file), then hands
	 * it to every view still waiting for this url.
	 */
	private static class LoadTask extends AsyncTask<Void, Void, Loaded> {
		private final String mUrl;
		private final File mFile;
		private final long mCacheDurationMs;

		LoadTask(String url, File file, long cacheDurationMs) {
			mUrl = url;
			mFile = file;
			mCacheDurationMs = cacheDurationMs;
		}

		@Override
		protected Loaded doInBackground(Void... params) {
			try {
				// The file's write time, so its age runs from when it was stored; it is 0 for a
				// missing file.
				long modified = mFile.lastModified();
				if (mFile.isFile() && isFresh(modified, mCacheDurationMs)) {
					Bitmap bitmap = BitmapFactory.decodeFile(mFile.getPath());
					// A file that no longer decodes falls through to a fresh download.
					if (bitmap != null)
						return new Loaded(bitmap, modified, true);
				}
				byte[] data = download(mUrl);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// Data that does not decode is neither stored nor cached.
				if (bitmap == null) {
					Logger.warn(TAG, "Not an image: " + mUrl);
					return null;
				}
				// Written only after a successful decode.
				store(data);
				return new Loaded(bitmap, System.currentTimeMillis(), false);
			} catch (IOException e) {
				Logger.warn(TAG, "Image not loaded: " + mUrl + " : " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Loaded result) {
			// Failures are not kept in memory, so the next request for the url tries again.
			if (result != null)
				sMemoryCache.put(mUrl, result);
			ArrayList<Request> waiting = sWaiting.remove(mUrl);
			if (waiting == null)
				return;
			for (Request request : waiting) {
				// Views asked for another url or an empty one since then are skipped, and their
				// callbacks do not run.
				if (mUrl.equals(sWantedUrls.get(request.imageView)))
					apply(request, mUrl, result == null ? null : result.bitmap, result != null && result.fromCache);
			}
		}

		private static byte[] download(String url) throws IOException {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
				conn.setReadTimeout(READ_TIMEOUT_MS);
				int code = conn.getResponseCode();
				// Any status outside 2xx, e.g. 404 or 500, counts as a failure.
				if (code < 200 || code >= 300)
					throw new IOException("HTTP " + code);
				InputStream in = conn.getInputStream();
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					// The whole body is read into memory before decoding.
					for (int n; (n = in.read(buf)) != -1;)
						out.write(buf, 0, n);
					return out.toByteArray();
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		}

		/** Writes a temp file and renames it, so a half-written file is never read. */
		private void store(byte[] data) {
			File tmp = new File(mFile.getPath() + ".tmp");
			try {
				FileOutputStream out = new FileOutputStream(tmp);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				// If the rename fails, the temp file is removed and the image is just not cached
				// on disk; the memory cache still gets it.
				if (!tmp.renameTo(mFile))
					tmp.delete();
			} catch (IOException e) {
				tmp.delete();
				Logger.warn(TAG, "Image not cached: " + mUrl + " : " + e);
			}
		}
	}
}
