/*
 * Value holder for one image request, filled only through Builder, which writes into a single
 * instance and returns that same instance from build.
 */
package com.quadalix.imageloader;

/**
 * What to show: the memory cache key, the tag put on the view, and the source (uri[0]: a local
 * path or an http URL).
 */
public class DisplayImageData {

	/** The only type: a reduced bitmap, DisplayImageOptions.setShowWidth wide (ImageLoader's preview width when 0). */
	public enum PictureType {
		PREVIEW
	}

	private String key, tag;
	private String[] uri;

	public String getKey() {
		return key;
	}

	public String getTag() {
		return tag;
	}

	public String getUri() {
		// Only the first source is used; a null or empty uri array throws here.
		return uri[0];
	}

	public static class Builder {

		private DisplayImageData mData = new DisplayImageData();

		public Builder setKey(String key) {
			mData.key = key;
			return this;
		}

		public Builder setTag(String tag) {
			mData.tag = tag;
			return this;
		}

		public Builder setUri(String[] uri) {
			mData.uri = uri;
			return this;
		}

		/**
		 * The type is accepted and ignored, since PREVIEW is the only value.
		 */
		public Builder setPictureType(PictureType type) {
			return this;
		}

		public DisplayImageData build() {
			return mData;
		}
	}
}
