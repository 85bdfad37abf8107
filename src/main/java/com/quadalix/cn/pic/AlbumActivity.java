/*
 * Loads every image path from the MediaStore once in onCreate, then keeps two lists: mPicList for
 * the grid and mSelectList for the ticks, in tap order. A tap toggles a path in mSelectList,
 * refusing past max, then refreshes the count label and the grid. The back image and the label
 * share one listener, and only the label sets a result before finishing.
 */
package com.quadalix.cn.pic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.daxian.riguankong.R;

import java.util.ArrayList;

import org.team.log.TeamToast;

/**
 * Album picker: the device's pictures, newest first; up to the int extra "max" are ticked and
 * "完成" answers 52226 with their paths in "Key_SelectedPicUrls".
 */
public class AlbumActivity extends MyActivity {

	private ArrayList<String> mPicList = new ArrayList<String>();
	private ArrayList<String> mSelectList = new ArrayList<String>();
	/**
	 * Defaults to 9 when the caller passes no "max"; mSelectList never grows past it.
	 */
	private int max;
	private TextView complete_text;
	private AlbumAdapter mAdapter;
	private BitmapLogic mBitmapLogic = new BitmapLogic();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_album);
		max = getIntent().getIntExtra("max", 9);
		complete_text = (TextView) findViewById(R.id.complete_text);
		onLoadPic();
		GridView pic_grid = (GridView) findViewById(R.id.pic_grid);
		mAdapter = new AlbumAdapter();
		pic_grid.setAdapter(mAdapter);
		pic_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPicList.get(position);
				// remove returns true when the path was ticked, so one call both unticks and picks
				// the branch; with max 9 and 9 ticked, a new tap only toasts and returns without
				// redrawing.
				if (!mSelectList.remove(path)) {
					if (mSelectList.size() >= max) {
						TeamToast.getToast(AlbumActivity.this).showToast("最多选择" + max + "张图片");
						return;
					}
					mSelectList.add(path);
				}
				onShowComplete();
				mAdapter.notifyDataSetChanged();
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.complete_text) {
					Intent data = new Intent();
					// The list is in tick order; an empty pick still answers 52226 with an empty
					// list.
					data.putStringArrayListExtra("Key_SelectedPicUrls", mSelectList);
					setResult(52226, data);
				}
				finish();
			}
		};
		findViewById(R.id.back_image).setOnClickListener(listener);
		complete_text.setOnClickListener(listener);
		onShowComplete();
	}

	/**
	 * Runs on the main thread during onCreate; any failure, such as a refused storage read, is
	 * only logged and leaves mPicList holding whatever was read so far.
	 */
	private void onLoadPic() {
		// Only the DATA column is asked for, so column 0 is the file path.
		try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
			while (cursor != null && cursor.moveToNext()) {
				mPicList.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onShowComplete() {
		complete_text.setText("完成(" + mSelectList.size() + "/" + max + ")");
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPicList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(AlbumActivity.this, R.layout.gallery_work_pic_item, null);
			}
			String path = mPicList.get(position);
			mBitmapLogic.displayImage((ImageView) view.findViewById(R.id.pic_data_image), path, 0);
			// The tick overlay is set on every bind, because a recycled view still shows the
			// previous picture's state.
			view.findViewById(R.id.item_select_image).setVisibility(mSelectList.contains(path) ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
