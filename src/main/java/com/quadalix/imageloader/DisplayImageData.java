package com.quadalix.imageloader;

/**
 * What to show: the memory cache key, the tag put on the view, and the source (uri[0]: a local
 * path or an http URL).
 */
public class DisplayImageData {

	/** PREVIEW decodes a reduced bitmap (see DisplayImageOptions.setShowWidth). */
	public enum PictureType {
		PREVIEW
	}

	private String key, tag;
	private String[] uri;
	private PictureType pictureType = PictureType.PREVIEW;

	public String getKey() {
		return key;
	}

	public String getTag() {
		return tag;
	}

	public String getUri() {
		return uri == null || uri.length == 0 ? null : uri[0];
	}

	public PictureType getPictureType() {
		return pictureType;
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

		public Builder setPictureType(PictureType type) {
			mData.pictureType = type;
			return this;
		}

		public DisplayImageData build() {
			return mData;
		}
	}
}
