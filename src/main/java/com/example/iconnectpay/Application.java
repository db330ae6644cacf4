/*
 * Holds one process-wide Volley request queue and one image loader, each built on first use and
 * reused after that. Screens reach them through the static getInstance and queue their JSON
 * requests with a tag. getInstance returns null until the system has called onCreate, so it must
 * not be used before the application object exists.
 */
package com.example.iconnectpay;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Application extends android.app.Application {

	/**
	 * Set only in onCreate; before that getInstance returns null.
	 */
	private static Application mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized Application getInstance() {
		return mInstance;
	}

	/**
	 * The first call builds the queue from the application context, and every later call returns
	 * that same queue.
	 */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				// An LruCache that does not override sizeOf counts entries, so this keeps at most
				// 20 bitmaps by URL and evicts the least recently used one first.
				private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	/**
	 * The tag is what Volley's RequestQueue.cancelAll(tag) matches on, so each screen's requests
	 * can later be cancelled as a group.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		getRequestQueue().add(req);
	}
}
