/*
 * Serves pictures from an in-memory cache keyed by address and loads misses on a three-thread
 * pool. Each call first records which address the view now stands for. A loaded picture is cached,
 * then posted to the main thread, and set only if the view is still bound to that same address.
 * This way a recycled row never shows another row's picture.
 */
package org.geometerplus.android.fbreader.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.zalvoza.SmartReader.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures by address in list rows. Each view shows R.drawable.noimg until its picture has
 * been loaded off the UI thread; decoded pictures are kept in memory by address.
 */
public class ImageDataLoader {
	/**
	 * Synchronized because pool threads write it while the UI thread reads it.
	 */
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// The address each view was last bound to: a recycled view may have moved on to another row.
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads run at once; more requests wait in the pool's queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageDataLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so a late result for the view's previous address is
		// dropped.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.noimg);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = loadBitmap(url);
				// A failed download or undecodable data caches nothing, so the placeholder stays
				// and the next call for that address tries again.
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						// E.g. a view bound to A is rebound to B; when A arrives, the lookup gives
						// B, so A is only cached, not shown.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.d("ImageDataLoader", url + ": " + e);
			return null;
		}
	}
}
