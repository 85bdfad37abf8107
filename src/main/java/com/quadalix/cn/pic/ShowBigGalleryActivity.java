/*
 * onCreate reads the PicData and the add flag, builds a ViewPager whose pages are plain ImageViews
 * bound to mPicData's list, and jumps to the stored index. A delete removes the current entry from
 * that same list, refreshes the pager and the title, and leaves once the list is empty. finish is
 * overridden so that every exit, whether back or the last delete, puts the trimmed list in the
 * result when add is on.
 */
package com.quadalix.cn.pic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.imageloader.ImageUrlItem;
import com.daxian.riguankong.R;

/**
 * Pages through the big pictures of "picData" from its index. With the extra add=true the pictures
 * can be deleted, and the remaining list goes back as result 1003 "picData".
 */
public class ShowBigGalleryActivity extends MyActivity {

	private PicData mPicData;
	private boolean isAdd;
	private ViewPager pic_pager;
	private TextView title_text;
	private BitmapLogic mBitmapLogic = new BitmapLogic();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_gallery);
		mPicData = getIntent().getParcelableExtra("picData");
		// A missing extra gives an empty gallery with a blank title instead of a crash.
		if (mPicData == null) {
			mPicData = new PicData();
		}
		isAdd = getIntent().getBooleanExtra("add", false);
		title_text = (TextView) findViewById(R.id.title_text);
		pic_pager = (ViewPager) findViewById(R.id.pic_pager);
		View delete_text = findViewById(R.id.delete_text);
		delete_text.setVisibility(isAdd ? View.VISIBLE : View.GONE);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.delete_text) {
					onDelete();
				} else {
					finish();
				}
			}
		};
		delete_text.setOnClickListener(listener);
		findViewById(R.id.back_image).setOnClickListener(listener);
		pic_pager.setAdapter(new GalleryAdapter());
		pic_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onShowIndex();
			}
		});
		pic_pager.setCurrentItem(mPicData.getIndex());
		// Called here as well as from the listener, so the title is set even when no page change
		// is reported.
		onShowIndex();
	}

	@Override
	public void finish() {
		// The returned PicData keeps the index it arrived with; only the list changes.
		if (isAdd) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("picData", mPicData);
			setResult(1003, new Intent().putExtras(bundle));
		}
		super.finish();
	}

	private void onShowIndex() {
		int size = mPicData.getImageUrls().size();
		// The title is 1-based, so the third of five pages shows 3/5; an empty list shows nothing.
		title_text.setText(size == 0 ? "" : (pic_pager.getCurrentItem() + 1) + "/" + size);
	}

	private void onDelete() {
		int index = pic_pager.getCurrentItem();
		// Skips the remove when the current item is past the list end.
		if (index < mPicData.getImageUrls().size()) {
			mPicData.getImageUrls().remove(index);
		}
		if (mPicData.getImageUrls().isEmpty()) {
			finish();
			return;
		}
		pic_pager.getAdapter().notifyDataSetChanged();
		onShowIndex();
	}

	class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPicData.getImageUrls().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged rebuild all pages; without
			// it, the pages after a removed one would keep their old images.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ShowBigGalleryActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageUrlItem item = mPicData.getImageUrls().get(position);
			// Falls back to the small url when no big url is set; the decode width is the screen
			// width in pixels.
			String url = item.getBig_pic_url();
			mBitmapLogic.displayImage(image, TextUtils.isEmpty(url) ? item.getSmall_pic_url() : url,
					getResources().getDisplayMetrics().widthPixels);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the ImageView that instantiateItem returned.
			container.removeView((View) object);
		}
	}
}
