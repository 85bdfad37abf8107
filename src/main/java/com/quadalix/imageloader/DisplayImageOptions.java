/*
 * Holds the per-call settings that ImageLoader reads: image resource ids, target width, corner
 * radius, disc caching and decode config. The Builder writes straight into one instance, and
 * build() hands out that same instance, so Builder calls made after build() still change the
 * options already returned.
 */
package com.quadalix.imageloader;

import android.graphics.Bitmap;

/**
 * How to show: default images (stub while loading, empty uri, failure), decode config, target
 * width (0: preview size), rounded corners and whether downloads are kept on disc.
 */
public class DisplayImageOptions {

	/**
	 * All start at 0. In ImageLoader.onDecode a radius of 0 means no rounding.
	 */
	private int mStubImage, mImageForEmptyUri, mImageOnFail, mRoundPixels;
	/**
	 * Above 0, ImageLoader decodes and then scales to exactly this width, cast to int (200.7 gives
	 * 200). At 0 or less it uses PREVIEW_WIDTH with no final scaling.
	 */
	private float mShowWidth;
	private boolean mCacheOnDisc;
	private Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;

	public int getStubImage() {
		return mStubImage;
	}

	public int getImageForEmptyUri() {
		return mImageForEmptyUri;
	}

	public int getImageOnFail() {
		return mImageOnFail;
	}

	public int getRoundPixels() {
		return mRoundPixels;
	}

	public float getShowWidth() {
		return mShowWidth;
	}

	public boolean isCacheOnDisc() {
		return mCacheOnDisc;
	}

	public Bitmap.Config getBitmapConfig() {
		return mConfig;
	}

	public static class Builder {

		private DisplayImageOptions mOptions = new DisplayImageOptions();

		public Builder showStubImage(int res) {
			mOptions.mStubImage = res;
			return this;
		}

		public Builder showImageForEmptyUri(int res) {
			mOptions.mImageForEmptyUri = res;
			return this;
		}

		public Builder showImageOnFail(int res) {
			mOptions.mImageOnFail = res;
			return this;
		}

		public Builder setRoundPixels(int pixels) {
			mOptions.mRoundPixels = pixels;
			return this;
		}

		public Builder setShowWidth(float width) {
			mOptions.mShowWidth = width;
			return this;
		}

		public Builder cacheOnDisc(boolean cache) {
			mOptions.mCacheOnDisc = cache;
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config config) {
			mOptions.mConfig = config;
			return this;
		}

		public DisplayImageOptions build() {
			return mOptions;
		}
	}
}
