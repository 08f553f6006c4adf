/*
 * Downloads and decodes an image in doInBackground, then sets it on the view in onPostExecute on
 * the main thread. The view is held weakly; if it is gone, or decoding failed, nothing happens.
 */
package com.linecorp.ads.sdk.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Loads an image from a URL off the main thread and shows it in its ImageView. A failed load
 * leaves the view as it is.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	private final WeakReference<ImageView> viewRef;

	public BitmapWorkerTask(ImageView view) {
		viewRef = new WeakReference<ImageView>(view);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			// Only the first URL is used, and the stream is closed even when decoding throws.
			InputStream in = new URL(urls[0]).openStream();
			try {
				// decodeStream returns null for data it cannot decode, which onPostExecute treats
				// like a failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Util.debug(true, "image load failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView view = viewRef.get();
		if (bitmap != null && view != null) {
			view.setImageBitmap(bitmap);
		}
	}
}
