/*
 * Main-thread callbacks through which ImageLoader's caller sets images and follows progress; the
 * loader decides when each one fires.
 */
package com.quadalix.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callbacks of ImageLoader, all on the main thread. The tag is DisplayImageData's tag, which the
 * loader also sets on the ImageView.
 */
public interface ImageLoadingListener {

	/**
	 * Called at once: the cached bitmap if there is one, else null and the default image. Called
	 * again when the load ends and the view still has the tag: the bitmap, or null and the fail image.
	 */
	void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes);

	void onLoadingStarted(String tag);

	void onLoadingFailed(String tag);

	void onLoadingComplete(String tag, Bitmap loadedImage);

	/**
	 * total is the Content-Length, or -1 when unknown. current counts the bytes written so far.
	 */
	void onProgressUpdate(String tag, int current, int total);
}
