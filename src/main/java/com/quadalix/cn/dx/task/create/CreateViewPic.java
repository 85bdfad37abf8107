/*
 * Builds one picture field of a task form inside the given LinearLayout: a title, an add button
 * and a four-column grid of thumbnails backed by the image list in mItem. Tapping add opens a menu
 * whose gallery and camera choices start other activities. The host must pass every activity
 * result to onActivityResult, which matches request codes against the field's fid (gallery,
 * preview and watermark replies) or fid + 100000 (camera), then refreshes the grid. A camera shot
 * is first sent to WatermarkActivity, and only that screen's reply adds the picture.
 */
package com.quadalix.cn.dx.task.create;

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
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.pic.WatermarkActivity;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.menu.Bitmap_Menu;
import com.quadalix.view.MyGridView;
import com.daxian.riguankong.R;

import java.util.ArrayList;

import org.team.logic.FileLogic;
import org.team.logic.PictureLogic;
import org.team.system.AndroidSystem;

public class CreateViewPic implements CreateView {

	/**
	 * Grid column count, used to split the screen width into square cells.
	 */
	private final int picNumClus = 4;
	/**
	 * Upper bound on pictures: the add button hides at this count, and the gallery picker is asked
	 * only for the slots still free.
	 */
	private final int max_pic_num = 9;
	private FieldItem item;
	private TextView item_title_text;
	private ImageView item_add_image;
	private MyGridView pic_grid;
	private ImageView item_line_left_image, item_line_image;

	private DxTaskFieldItem mItem;
	private Bitmap_Menu mBitmap_Menu;
	private Activity mActivity;
	private ViewPicAdapter mAdapter;
	private LinearLayout.LayoutParams cellParams;
	private BitmapLogic mBitmapLogic;
	private ViewPicListener listener;

	public CreateViewPic(Activity mActivity, LinearLayout layout, FieldItem item, DxTaskFieldItem mItem, boolean isBottom) {
		this.item = item;
		this.mActivity = mActivity;
		// Either way the fid is set from the field further down, so a passed-in item has its fid
		// overwritten.
		if(mItem == null){
			this.mItem = new DxTaskFieldItem();
		}else{
			this.mItem = mItem;
		}

		View mView = View.inflate(mActivity, R.layout.include_create_pic, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(mView, params);

		item_title_text = (TextView) mView.findViewById(R.id.item_title_text);
		item_add_image = (ImageView) mView.findViewById(R.id.item_add_image);
		pic_grid = (MyGridView) mView.findViewById(R.id.pic_grid);
		// A transparent selector suppresses the default highlight on tapped cells.
		pic_grid.setSelector(new ColorDrawable(0));
		item_line_left_image = (ImageView) mView.findViewById(R.id.item_line_left_image);
		item_line_image = (ImageView) mView.findViewById(R.id.item_line_image);

		if (isBottom) {
			item_line_image.setVisibility(View.VISIBLE);
			item_line_left_image.setVisibility(View.GONE);
		} else {
			item_line_image.setVisibility(View.GONE);
			item_line_left_image.setVisibility(View.VISIBLE);
		}

		// Cell side is the screen width minus a 55-dip margin, split four ways: if the screen is
		// 1080 px and the margin converts to 165 px, each cell is (1080 - 165) / 4 = 228 px, with
		// integer division dropping the remainder.
		int space = new PictureLogic().dip2px(mActivity, 55);
		int sw = mActivity.getResources().getDisplayMetrics().widthPixels;
		int ItemWidth = (sw - space) / picNumClus;
		cellParams = new LinearLayout.LayoutParams(ItemWidth, ItemWidth);

		// One listener object serves the add button, grid taps, image loader callbacks and the
		// picture menu.
		listener = new ViewPicListener();
		item_add_image.setOnClickListener(listener);
		pic_grid.setOnItemClickListener(listener);
		mBitmap_Menu = new Bitmap_Menu(mActivity, mView, listener);
		mBitmapLogic = new BitmapLogic();
		this.mItem.setFid(item.getFid());
		item_title_text.setText(item.getFname());
		mAdapter = new ViewPicAdapter();
		pic_grid.setAdapter(mAdapter);
		// Draws any pictures already in a passed-in item and sets the add button's visibility for
		// them.
		onNotifyDataSetChanged();
	}

	/**
	 * Must run after every change to the image list: it hides the add button once the count
	 * reaches 9 and redraws the grid.
	 */
	private void onNotifyDataSetChanged() {
		if (mItem.getImageListSize() < max_pic_num) {
			item_add_image.setVisibility(View.VISIBLE);
		} else {
			item_add_image.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean isCreateNeed() {
		// Fails only for a required field (is_need 1) with no pictures; optional fields always
		// pass.
		return !(item.getIs_need() == 1 && mItem.getImageListSize() == 0);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are matched on the field's fid, so two picture fields sharing one fid would both
		// take the same result.
		if(requestCode == this.item.getFid()){
			if (resultCode == 52226 && data != null) { // 选择相册获得图片
				ArrayList<String> list = data.getStringArrayListExtra("Key_SelectedPicUrls");
				// Each selected path is turned into a small/big pair; entries that yield fewer
				// than two paths are skipped, so the list can grow by less than the number
				// selected.
				if (list != null && list.size() > 0) {
					for(int i = 0, size = list.size(); i < size; i++){
						String[] paths = mBitmapLogic.getPathAblumBitmap(mActivity, list.get(i), 100);
						if(paths != null && paths.length >= 2){
							ImageUrlItem imageItem = new ImageUrlItem();
							imageItem.setSmall_pic_url(paths[0]);
							imageItem.setBig_pic_url(paths[1]);
							mItem.addImageList(imageItem);
						}
					}
					onNotifyDataSetChanged();
				}
			}else if (resultCode == 1003) {
				if (data != null) {
					PicData mPicData = data.getParcelableExtra("picData");
					mItem.clearImageList();
					mItem.addAllImageList(mPicData.getImageUrls());

					onNotifyDataSetChanged();
				}
			}else if(resultCode == 12026){
				String path = data.getStringExtra("path");
				String small_path = data.getStringExtra("small_path");
				ImageUrlItem imageItem = new ImageUrlItem();
				imageItem.setSmall_pic_url(small_path);
				imageItem.setBig_pic_url(path);
				mItem.addImageList(imageItem);
				onNotifyDataSetChanged();
			}
		}else if(requestCode == 100000 + this.item.getFid()){
			if(resultCode == 0){
				return;
			}
			// The captured temp file becomes a small/big pair, which is sent to WatermarkActivity
			// under the plain fid, so its reply comes back through the first branch.
			String[] paths = mBitmapLogic.onResultPic(mActivity, FileLogic.PIC_FILE_TEMP, 100);
			if(paths != null && paths.length >= 2){
				Intent intent = new Intent(mActivity, WatermarkActivity.class);
				intent.putExtra("small_path", paths[0]);	
				intent.putExtra("path", paths[1]);
				mActivity.startActivityForResult(intent, this.item.getFid());
			}
		}
	}
	
	/**
	 * Thumbnail adapter: count and positions come straight from mItem's image list, so it has to
	 * be notified after each list change.
	 */
	private class ViewPicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItem.getImageListSize();
		}

		/**
		 * No item objects or ids are exposed; the click handler works from the position alone.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell reuses its holder; a new cell gets the square size computed in the
			// constructor.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.gallery_work_pic_item, null);
				holder.picImg = (ImageView) convertView.findViewById(R.id.pic_data_image);
				holder.picImg.setLayoutParams(cellParams);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			displayImage(holder.picImg, mItem.getImageListItem(position).getSmall_pic_url());
			return convertView;
		}

		private class ViewHolder {
			ImageView picImg;
		}

		/**
		 * Loads the small picture through the shared ImageLoader as an RGB_565 preview cached on
		 * disc, with the URL as key and tag and pic_down_default as the stub, failure and
		 * empty-URL image; loader callbacks go to the listener.
		 */
		private void displayImage(ImageView picImage, String picUrl) {
			DisplayImageData imageData = new DisplayImageData.Builder().setKey(picUrl).setPictureType(DisplayImageData.PictureType.PREVIEW).setTag(picUrl).setUri(new String[] { picUrl }).build();
			DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.pic_down_default)
					.showImageForEmptyUri(R.drawable.pic_down_default).showStubImage(R.drawable.pic_down_default).cacheOnDisc(true).build();
			ImageLoader.getInstance().displayImage(imageData, picImage, options, listener);
		}
	}

	class ViewPicListener implements View.OnClickListener, AdapterView.OnItemClickListener, ImageLoadingListener, Bitmap_Menu.OnMenuItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_add_image:
				AndroidSystem.getIntent().onHideInputKeyboard(mActivity, v);
				mBitmap_Menu.showMenu("");
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the large gallery at the tapped position with all current pictures and "add"
			// set; a reply with result code 1003 and picData replaces the list.
			Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);

			PicData itemData = new PicData();
			itemData.setImageUrls(mItem.getImageList());
			itemData.setIndex(position);

			Bundle mBundle = new Bundle();
			mBundle.putParcelable("picData", itemData);
			intent.putExtra("add", true);
			intent.putExtras(mBundle);

			mActivity.startActivityForResult(intent, item.getFid());
		}

		@Override
		public void onLoadingStarted(String tag) {
		}

		@Override
		public void onLoadingFailed(String tag) {
		}

		@Override
		public void onLoadingComplete(String tag, Bitmap loadedImage) {
			// Finds the grid child tagged with the loaded URL; when none matches, the bitmap is
			// not shown.
			ImageView imageView = (ImageView) pic_grid.findViewWithTag(tag);
			if (imageView != null) {
				imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap bitmap, int deaultPicId) {
			// Shows the given bitmap, or the default resource when the loader supplies none.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(deaultPicId);
			}
		}

		@Override
		public void onProgressUpdate(String tag, int progress, int total) {

		}

		@Override
		public void onMenuItemClick(String tag, int position) {
			// Menu position 0 is the gallery and 1 the camera; with 3 pictures already added, the
			// gallery may return at most 9 - 3 = 6.
			if (position == 0) {
				mBitmapLogic.takePicMultiselect(mActivity, max_pic_num - mItem.getImageListSize(), item.getFid()); // 相册选择
			} else if (position == 1) {
				mBitmapLogic.takePhoto(mActivity, 100000 + item.getFid()); // 相机选择
			}
		}
	}

}
