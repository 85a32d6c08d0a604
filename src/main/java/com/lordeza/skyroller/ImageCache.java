/*
 * Process-wide cache of decoded asset bitmaps, keyed by asset path. getInstance builds the single
 * instance on the application context. loadDrawable returns a hit at once; on a miss it queues the
 * decode on one background thread, stores the result and posts the callback to the main looper.
 * Decodes run one at a time in request order, and each miss queues its own decode, even for a path
 * that is already queued.
 */
package com.lordeza.skyroller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's cache of decoded photo assets. Assets are decoded off the main thread and handed to
 * their callback on it.
 */
public class ImageCache {
	private static ImageCache instance;

	private final Resources resources;
	private final LruCache<String, BitmapDrawable> cache;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The LruCache limit is maxMemory()/8192. Example: with a 256 MB heap, 268,435,456 / 8192 =
	 * 32,768, that is 32 MB expressed in the kilobyte units that sizeOf returns.
	 */
	private ImageCache(Context context) {
		resources = context.getResources();
		// An eighth of the heap, counted in kilobytes.
		cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8192)) {
			@Override
			protected int sizeOf(String path, BitmapDrawable drawable) {
				// Example: a 200×200 ARGB_8888 bitmap has 160,000 bytes and counts as 156 (integer
				// division).
				return drawable.getBitmap().getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding on to an activity; later
			// callers' contexts are ignored.
			instance = new ImageCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * @return The cached drawable of the asset, or null; then the asset is decoded and handed to
	 * the callback.
	 */
	public BitmapDrawable loadDrawable(final String path, final ImageLoadCallback callback) {
		BitmapDrawable cached = cache.get(path);
		if (cached != null) {
			return cached;
		}
		// The single-thread executor keeps decoding off the main thread.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try (InputStream stream = resources.getAssets().open(path)) {
					final BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(stream));
					// Stored before the callback is posted, so a request made after the callback
					// runs finds the drawable in the cache.
					cache.put(path, drawable);
					// The callback runs on the main looper because it touches views.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onImageLoaded(drawable);
						}
					});
				} catch (IOException e) {
					// On a read failure nothing is cached and the callback is never called.
					e.printStackTrace();
				}
			}
		});
		// Null means the drawable will arrive later through the callback.
		return null;
	}
}
