/*
 * Loads images for ImageViews. displayImage answers at once from an LruCache keyed by
 * DisplayImageData's key. On a miss it runs onLoad on a three-thread pool: onLoad downloads
 * http(s) uris to a temp file through onDownload, decodes through onDecode, and posts the result
 * to the main thread. There the bitmap is cached and handed to the listener. The view's tag is set
 * to the request tag first and compared on completion, so a recycled view that now wants another
 * image is not overwritten.
 */
package com.quadalix.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a local file or an http URL off the main thread into a memory cache by key; the listener
 * hears everything on the main thread. Downloads go to a file under java.io.tmpdir (kept when
 * cacheOnDisc).
 */
public class ImageLoader {

	/**
	 * Created lazily under the class lock in getInstance. The one instance shares its cache and
	 * pool with every caller.
	 */
	private static ImageLoader mInstance;

	/** Width a PREVIEW is decoded to when the options give no show width. */
	private static final int PREVIEW_WIDTH = 480;

	/**
	 * The budget is one eighth of the VM's max heap in bytes, and sizeOf charges each bitmap its
	 * byte count. For example, a 480x640 ARGB_8888 bitmap uses 1,228,800 of it.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * At most three loads run at once; further requests queue.
	 */
	private final ExecutorService mPool = Executors.newFixedThreadPool(3);

	/**
	 * Bound to the main looper, so the cache writes and the listener calls from finished loads run
	 * on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	public void displayImage(DisplayImageData data, final ImageView imageView, final DisplayImageOptions options,
			final ImageLoadingListener listener) {
		final String tag = data.getTag(), uri = data.getUri();
		final String key = data.getKey();
		// Set before any early return, so a completion for an older request on this view finds a
		// different tag.
		imageView.setTag(tag);
		if (TextUtils.isEmpty(uri)) {
			listener.onLoadingDefault(imageView, null, options.getImageForEmptyUri());
			return;
		}
		// The listener is always called here: with the cached bitmap, or with null and the stub
		// image while the load runs.
		Bitmap bitmap = mCache.get(key);
		listener.onLoadingDefault(imageView, bitmap, options.getStubImage());
		if (bitmap != null) {
			return;
		}
		listener.onLoadingStarted(tag);
		final int width = options.getShowWidth() > 0 ? (int) options.getShowWidth() : PREVIEW_WIDTH;
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. Null stands for any failure in download or decode.
				final Bitmap bmp = onLoad(uri, tag, width, options, listener);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bmp == null) {
							// The view may be showing another image by now
							if (tag == null || tag.equals(imageView.getTag())) {
								listener.onLoadingDefault(imageView, null, options.getImageOnFail());
							}
							listener.onLoadingFailed(tag);
						} else {
							// Cached whether or not the view still wants it, so the next display
							// of this key returns at once.
							mCache.put(key, bmp);
							// Rows may share one url, so a lookup by tag finds only the first:
							// each view that asked gets its bitmap here
							if (tag == null || tag.equals(imageView.getTag())) {
								listener.onLoadingDefault(imageView, bmp, options.getImageOnFail());
							}
							listener.onLoadingComplete(tag, bmp);
						}
					}
				});
			}
		});
	}

	/**
	 * A non-http uri is read as a local path. An http(s) uri maps to a temp file named from its
	 * hashCode. With cacheOnDisc, an existing file is reused and kept; without it, the image is
	 * downloaded each time and deleted after decoding. Any exception becomes null.
	 */
	private Bitmap onLoad(String uri, String tag, int width, DisplayImageOptions options, ImageLoadingListener listener) {
		boolean http = uri.startsWith("http://") || uri.startsWith("https://");
		File file = http ? new File(System.getProperty("java.io.tmpdir"), "img_" + Integer.toHexString(uri.hashCode())) : new File(uri);
		try {
			if (http && (!options.isCacheOnDisc() || !file.exists())) {
				onDownload(uri, file, tag, listener);
			}
			Bitmap bmp = onDecode(file.getPath(), width, options);
			if (http && !options.isCacheOnDisc()) {
				// Deleted only after decoding, because onDecode reads the file by path.
				file.delete();
			}
			return bmp;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Throws IOException on a non-200 status or a failed rename, and onLoad turns that into null.
	 * The body goes to a part file that is renamed only once complete, so a half-written file
	 * never sits at the name onLoad tests with exists().
	 */
	private void onDownload(String uri, File file, final String tag, final ImageLoadingListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode());
			}
			// -1 when the server sends no length. It is passed to onProgressUpdate unchanged.
			final int total = conn.getContentLength();
			// One part file per thread: two rows may load the same url at once
			File part = new File(file.getPath() + "." + Thread.currentThread().getId());
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[16384];
				int n, current = 0;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					current += n;
					// Copied to a final local because the posted Runnable runs later, while
					// current keeps growing.
					final int c = current;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onProgressUpdate(tag, c, total);
						}
					});
				}
			}
			// renameTo reports failure by returning false, so it is turned into an IOException
			// here.
			if (!part.renameTo(file)) {
				throw new IOException("rename " + file);
			}
		} finally {
			// Runs on success and on every exception path.
			conn.disconnect();
		}
	}

	/**
	 * Uses two passes: a bounds-only decode reads the size, then the real decode uses a
	 * power-of-two inSampleSize. Returns null when the file is not a decodable image.
	 */
	private Bitmap onDecode(String path, int width, DisplayImageOptions options) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0) {
			return null;
		}
		// Doubles while half the sampled width still reaches the target. With outWidth 2000 and
		// width 480: 1 goes to 2 (1000 ≥ 480), then to 4 (500 ≥ 480), and stops since 250 < 480.
		// The decode is 500 wide.
		opts.inSampleSize = 1;
		while (opts.outWidth / (opts.inSampleSize * 2) >= width) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = options.getBitmapConfig();
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) {
			return null;
		}
		// Aspect ratio is kept: 500x750 scaled to 480 gives height 720. The max(1, …) keeps a very
		// flat image at least one pixel high.
		if (options.getShowWidth() > 0 && bmp.getWidth() != width) {
			bmp = Bitmap.createScaledBitmap(bmp, width, Math.max(1, bmp.getHeight() * width / bmp.getWidth()), true);
		}
		int r = options.getRoundPixels();
		if (r > 0) {
			// Always ARGB_8888, whatever config was chosen, so the corners outside the rounded
			// rectangle can stay transparent.
			Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			new Canvas(out).drawRoundRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()), r, r, paint);
			bmp = out;
		}
		return bmp;
	}
}
