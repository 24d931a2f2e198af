/*
 * Each call records its URL and shows the cached bitmap, or else the placeholder, and then hands
 * the download to a shared pool of three threads. A finished download goes into the shared cache
 * and is posted to the main thread, where it is shown only if the view still wants that URL. A
 * cache hit skips both the placeholder and the download.
 */
package com.bridetra.unrayo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.bridetra.unrayo.tools.Logger;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows a picture from a URL. The picture is fetched off the main thread and
 * kept in a memory cache shared by all these views; until it arrives the options' placeholder is
 * shown (null options leave the current picture). Only the last URL asked for is shown.
 */
public class WebImageView extends ImageView {

	/**
	 * The size is counted in bytes through sizeOf and capped at an eighth of the maximum heap,
	 * e.g. 32 MB for a 256 MB heap; the min keeps the cast to int from overflowing.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * At most three downloads run at once and further ones queue, across all views.
	 */
	private static final ExecutorService loader = Executors.newFixedThreadPool(3);

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static Logger logger = Logger.getLogger(WebImageView.class.getName());

	/**
	 * The last URL asked for, compared with each finished download's URL before that download is
	 * shown.
	 */
	private String url;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url, ImageLoadOptions options) {
		show(url, options, true);
	}

	public void loadImage(String url, ImageLoadOptions options) {
		show(url, options, true);
	}

	public void load(String url, ImageLoadOptions options) {
		show(url, options, true);
	}

	/**
	 * Fetches the picture again even when it is cached, for a URL whose picture has changed.
	 */
	public void reload(String url, ImageLoadOptions options) {
		show(url, options, false);
	}

	public void reloadImageUrl(String url, ImageLoadOptions options) {
		show(url, options, false);
	}

	private void show(final String url, ImageLoadOptions options, final boolean useCache) {
		// Set first, so a download still running for an earlier URL no longer matches; a null URL
		// matches no download at all.
		this.url = url;
		// LruCache rejects null keys, so a null URL skips the lookup.
		if (useCache && url != null) {
			Bitmap cached = cache.get(url);
			if (cached != null) {
				setImageBitmap(cached);
				return;
			}
		}
		if (options != null) {
			int placeholder = ResourceUtil.getDrawableId(getContext(), options.getPlaceholder());
			// 0 means the drawable name was not found, and the current picture then stays.
			if (placeholder != 0) {
				setImageResource(placeholder);
			}
		}
		// no address, no picture: the placeholder stays
		if (url == null || url.length() == 0) {
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url, useCache);
				if (bitmap == null) {
					return;
				}
				// Cached even on reload, so later cached loads of this URL get the fresh picture.
				cache.put(url, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// a later call may have asked for another picture meanwhile
						if (url.equals(WebImageView.this.url)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * GETs and decodes the picture; null when it cannot be had.
	 */
	private static Bitmap fetch(String url, boolean useCache) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// On reload this also tells HttpURLConnection not to answer from its own cache.
			connection.setUseCaches(useCache);
			InputStream in = connection.getInputStream();
			try {
				// decodeStream gives null for data it cannot decode, and the caller treats that as
				// no picture.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			logger.info("cannot load " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
