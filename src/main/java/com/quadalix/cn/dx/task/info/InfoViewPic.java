/*
 * Renders one task field as a title over a grid of picture thumbnails, added to the given
 * container when built. Each cell loads the item's small picture url through the shared
 * ImageLoader, and one listener handles both the load callbacks and the grid clicks. A click opens
 * ShowBigGalleryActivity on the whole image list at the tapped index. Replacing the field item
 * repeats onShowImageList and refreshes the grid.
 */
package com.quadalix.cn.dx.task.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.dx.task.DxTaskFieldItem;
import com.quadalix.cn.dx.task.FieldItem;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.view.MyGridView;
import com.daxian.riguankong.R;

import org.team.logic.PictureLogic;
import org.team.logic.TextLogic;

public class InfoViewPic implements InfoView {

	/**
	 * Column count used only to size the cells; the grid's own column setting is not changed here.
	 */
	private final int picNumClus = 4;
	
	private View mView;
	private TextView item_title_text;
	private MyGridView pic_grid;
	private ViewPicAdapter mAdapter;
	private Activity mActivity;
	private FieldItem item;
	private DxTaskFieldItem mItem;
	private TextLogic mLogic;
	private ViewPicListener listener;

	/**
	 * params sizes each picture cell, while mParams places the whole block in the container.
	 */
	private LinearLayout.LayoutParams params, mParams;

	@SuppressLint("InflateParams")
	public InfoViewPic(Activity mActivity, LinearLayout content_linear, FieldItem item, DxTaskFieldItem mItem) {
		this.mActivity = mActivity;
		this.item = item;
		this.mItem = mItem;

		this.mLogic = new TextLogic();

		this.mView = View.inflate(mActivity, R.layout.include_info_pic, null);
		this.mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		content_linear.addView(mView, mParams);
		this.item_title_text = (TextView) mView.findViewById(R.id.item_title_text);
		this.pic_grid = (MyGridView) mView.findViewById(R.id.pic_grid);
		this.pic_grid.setSelector(new ColorDrawable(0));

		PictureLogic mPictureLogic = new PictureLogic();
		// Cell side is (screen width − 55dp) / 4 with integer division. A 1080px screen where 55dp
		// comes to 165px gives (1080 − 165) / 4 = 228px square cells.
		int space = mPictureLogic.dip2px(mActivity, 55.0F);
		int sw = mActivity.getResources().getDisplayMetrics().widthPixels;
		int ItemWidth = (sw - space) / picNumClus;
		this.params = new LinearLayout.LayoutParams(ItemWidth, ItemWidth);

		this.item_title_text.setText(item.getFname());
		mItem.onShowImageList(mLogic);
		
		// The listener is created before the adapter because getView passes it to the image
		// loader.
		listener = new ViewPicListener();
		pic_grid.setOnItemClickListener(listener);

		mAdapter = new ViewPicAdapter();
		this.pic_grid.setAdapter(mAdapter);
	}
	
	@Override
	public DxTaskFieldItem getDxTaskFieldItem() {
		return mItem;
	}

	@Override
	public FieldItem getFieldItem() {
		return item;
	}

	@Override
	public void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onNotifyDxTaskFieldItem(DxTaskFieldItem mItem) {
		// The new item replaces the old one for the adapter, the click handler and later
		// notifications.
		this.mItem = mItem;
		mItem.onShowImageList(mLogic);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAddView(LinearLayout content_linear) {
		content_linear.addView(mView, mParams);
	}

	private class ViewPicAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mItem.getImageListSize();
		}
		
		@Override
		public Object getItem(int position) {
			// Lookup does not go through getItem or getItemId; getView and clicks index mItem
			// directly.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.gallery_work_pic_item, null);
				holder.picImg = (ImageView) convertView.findViewById(R.id.pic_data_image);
				// Size is set once at inflation, and recycled cells keep it.
				holder.picImg.setLayoutParams(params);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			ImageUrlItem itemData = mItem.getImageListItem(position);
			displayImage(holder.picImg, itemData.getSmall_pic_url());

			return convertView;
		}

		private class ViewHolder {

			ImageView picImg;
		}

		private void displayImage(ImageView picImage, String url) {

			// The url serves as the cache key, the tag and the only uri, and the preview picture
			// type is requested.
			DisplayImageData data = new DisplayImageData.Builder().setKey(url)
					.setPictureType(DisplayImageData.PictureType.PREVIEW).setTag(url)
					.setUri(new String[]{url}).build();
			
			// RGB_565 uses half the memory per pixel of ARGB_8888. One default drawable covers the
			// stub, an empty uri and a failure, and disk caching is on.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnFail(R.drawable.pic_down_default)
					.showImageForEmptyUri(R.drawable.pic_down_default)
					.showStubImage(R.drawable.pic_down_default)
					.cacheOnDisc(true)
					.build();
			
			ImageLoader.getInstance().displayImage(data, picImage, options, listener);
		}
		
	}

	class ViewPicListener implements AdapterView.OnItemClickListener, ImageLoadingListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
			PicData itemData = new PicData();
			// The full image list and the tapped position travel in a parcelable PicData under
			// picData, with add set to false.
			itemData.setImageUrls(mItem.getImageList());
			itemData.setIndex(position);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("picData", itemData);
			intent.putExtra("add", false);
			intent.putExtras(mBundle);
			mActivity.startActivityForResult(intent, 1);
		}

		@Override
		public void onLoadingStarted(String uri) {}

		@Override
		public void onLoadingFailed(String uri) {}

		@Override
		public void onLoadingComplete(String uri, Bitmap bitmap) {
			// Only a grid view whose tag equals the loaded uri receives the bitmap; when none is
			// found, nothing is updated.
			ImageView imgView = (ImageView) pic_grid.findViewWithTag(uri);
			if (imgView != null) {
				imgView.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap bitmap, int defaultImg) {
			// A null bitmap falls back to the given default drawable resource.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(defaultImg);
			}
		}

		@Override
		public void onProgressUpdate(String uri, int current, int total) {}
		
	}
}
