/*
 * Starts the system camera or AlbumActivity for a result, then onCopyPic turns a picked file into
 * two JPEGs. decode samples down by powers of two, applies the EXIF rotation and scales to 1280,
 * and scale shrinks that again to 240 for the small copy. All decoding and saving runs on the
 * calling thread, and no state is shared beyond the two size constants. The displayImage pair
 * routes views through the ImageLoader singleton with one placeholder drawable.
 */
package com.quadalix.cn.pic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.daxian.riguankong.R;

import java.io.File;
import java.io.FileOutputStream;

import org.team.logic.FileLogic;

/**
 * Camera and album pickers, and the small and big JPEG copies of a picked picture.
 */
public class BitmapLogic {

	/**
	 * Limits in pixels on the longest side of the big and the small copy.
	 */
	private static final int BIG_SIDE = 1280, SMALL_SIDE = 240;

	/**
	 * The path takePhotoToSys returns is dropped, so callers of this form must know
	 * FileLogic.PIC_FILE_TEMP themselves.
	 */
	public void takePhoto(Activity activity, int requestCode) {
		takePhotoToSys(activity, requestCode);
	}

	/**
	 * Starts the camera writing to FileLogic.PIC_FILE_TEMP. Returns that path, or "" when the
	 * folder cannot be made or there is no camera.
	 */
	public String takePhotoToSys(Activity activity, int requestCode) {
		File file = new File(FileLogic.PIC_FILE_TEMP);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return "";
		}
		// Clears any earlier capture at the same path before the camera writes there.
		file.delete();
		// A file:// output uri is refused from API 24 unless this check is off.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			return "";
		}
		return file.getPath();
	}

	/**
	 * Opens AlbumActivity; it answers 52226 with "Key_SelectedPicUrls".
	 */
	public void takePicMultiselect(Activity activity, int max, int requestCode) {
		Intent intent = new Intent(activity, AlbumActivity.class);
		intent.putExtra("max", max);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Both wrappers make the same unmarked copy; quality goes straight to JPEG compression, 0 to
	 * 100.
	 */
	public String[] onResultPic(Context context, String path, int quality) {
		return onCopyPic(context, path, quality, null);
	}

	public String[] getPathAblumBitmap(Context context, String path, int quality) {
		return onCopyPic(context, path, quality, null);
	}

	/**
	 * Writes a big copy (longest side at most 1280, mark drawn at its bottom when not null) and a
	 * small copy (at most 240) into the app's pic folder. Returns {small, big}, or null when the
	 * picture cannot be read or written.
	 */
	public String[] onCopyPic(Context context, String path, int quality, String mark) {
		try {
			Bitmap big = decode(path, BIG_SIDE);
			if (big == null) {
				return null;
			}
			if (mark != null) {
				// A decoded bitmap may be immutable, and a Canvas needs a mutable one, hence the
				// ARGB_8888 copy.
				big = big.copy(Bitmap.Config.ARGB_8888, true);
				Canvas canvas = new Canvas(big);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.WHITE);
				paint.setShadowLayer(2, 1, 1, Color.BLACK);
				// Text size is a thirtieth of the longest side, so 1280x960 gives about 42.7 px;
				// the text starts half a size from the left with its baseline half a size above
				// the bottom.
				paint.setTextSize(Math.max(big.getWidth(), big.getHeight()) / 30f);
				canvas.drawText(mark, paint.getTextSize() / 2, big.getHeight() - paint.getTextSize() / 2, paint);
			}
			// getExternalFilesDir gives null when external storage is unavailable, so internal
			// storage is used instead.
			File dir = context.getExternalFilesDir("pic");
			if (dir == null) {
				dir = new File(context.getFilesDir(), "pic");
			}
			dir.mkdirs();
			// Millisecond time plus a random 0..9999 keeps names apart; both files share this
			// stem, the small one with the suffix _s.
			String name = System.currentTimeMillis() + "_" + (int) (Math.random() * 10000);
			File bigFile = new File(dir, name + ".jpg");
			File smallFile = new File(dir, name + "_s.jpg");
			save(big, bigFile, quality);
			// The small copy is scaled from the already marked big bitmap, so it carries the mark
			// too.
			save(scale(big, SMALL_SIDE), smallFile, quality);
			return new String[] { smallFile.getPath(), bigFile.getPath() };
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The first pass reads only the bounds. The loop doubles inSampleSize while one more halving
	 * would still leave the longest side at least side: for 4000x3000 and 1280 it tests 2000 (so
	 * 2), then 1000 (stop), decodes at 2000x1500, and scale then gives 1280x960.
	 */
	private Bitmap decode(String path, int side) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= side) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Mirrored and unknown orientations fall to 0 and are left as stored.
		int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
				: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// Rotating before the final scale keeps the longest side within side whichever way the
			// photo is turned.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return scale(bitmap, side);
	}

	/**
	 * Keeps the aspect ratio with integer maths, never below 1 px, so 2000x1500 at side 1280 gives
	 * 1280x960; a bitmap already within side comes back as the same object.
	 */
	private Bitmap scale(Bitmap bitmap, int side) {
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max <= side) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * side / max),
				Math.max(1, bitmap.getHeight() * side / max), true);
	}

	private void save(Bitmap bitmap, File file, int quality) throws Exception {
		// try-with-resources closes the stream even when compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
	}

	/** A local path or url in view, decoded at width (0: the default preview width). */
	public void displayImage(ImageView view, String url, float width) {
		// RGB_565 takes half the memory per pixel of ARGB_8888; one placeholder covers loading,
		// failure and an empty url, and the url doubles as the tag.
		displayImage(view, url, url, new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.pic_down_default).showImageForEmptyUri(R.drawable.pic_down_default)
				.showStubImage(R.drawable.pic_down_default).setShowWidth(width).cacheOnDisc(true).build());
	}

	/**
	 * Shows a local path or url in view through the ImageLoader, which keeps tag on the view so a
	 * late load for a recycled view is dropped.
	 */
	public void displayImage(ImageView view, String url, String tag, DisplayImageOptions options) {
		// The url is both the cache key and the only source uri.
		DisplayImageData data = new DisplayImageData.Builder().setKey(url).setTag(tag)
				.setPictureType(DisplayImageData.PictureType.PREVIEW).setUri(new String[] { url }).build();
		ImageLoader.getInstance().displayImage(data, view, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String tag) {
			}

			@Override
			public void onLoadingFailed(String tag) {
			}

			@Override
			public void onLoadingComplete(String tag, Bitmap bitmap) {
			}

			@Override
			public void onLoadingDefault(ImageView imageView, Bitmap bitmap, int imageRes) {
				// Only this callback acts: it shows the ready bitmap, else the given resource; the
				// others are left empty.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(imageRes);
				}
			}

			@Override
			public void onProgressUpdate(String tag, int current, int total) {
			}
		});
	}
}
