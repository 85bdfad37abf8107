/*
 * Renders one task field as a titled list of attached files, added to the given container as soon
 * as it is built. The list adapter reads counts and entries straight from the current
 * DxTaskFieldItem. Tapping a row opens FileRecvCheck with that file's url, size and name. Swapping
 * in a new field item repeats onShowFileList and refreshes the list, while onNotifyDataSetChanged
 * only refreshes.
 */
package com.quadalix.cn.dx.task.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.dx.task.DxTaskFieldItem;
import com.quadalix.cn.dx.task.FieldItem;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.file.FileItemData;
import com.quadalix.view.MyListView;
import com.daxian.riguankong.R;

import org.team.logic.FileLogic;
import org.team.logic.TextLogic;

public class InfoViewFile implements InfoView {
	
	private View mView;
	private TextView item_title_text;
	private MyListView file_list;
	private Activity mActivity;
	private FileAdapter mAdapter;
	private TextLogic mLogic;
	private FileLogic mFileLogic;
	private DxTaskFieldItem mItem;
	private FieldItem item;
	
	private LinearLayout.LayoutParams params;


	@SuppressLint("InflateParams")
	public InfoViewFile(Activity mActivity, LinearLayout content_linear, FieldItem item, DxTaskFieldItem mItem) {
		this.mActivity = mActivity;
		this.item = item;
		this.mItem = mItem;

		this.mLogic = new TextLogic();
		this.mFileLogic = new FileLogic();

		// The view is inflated without a parent and given explicit full-width, wrap-height params,
		// which are kept for onAddView.
		this.mView = View.inflate(mActivity, R.layout.include_info_file, null);
		this.params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		content_linear.addView(mView, params);
		item_title_text = (TextView) mView.findViewById(R.id.item_title_text);
		file_list = (MyListView) mView.findViewById(R.id.file_list);
		// A transparent selector removes the pressed-row highlight.
		file_list.setSelector(new ColorDrawable(0));

		item_title_text.setText(item.getFname());
		
		// onShowFileList runs before the adapter is attached, so the first getCount already sees
		// its effect.
		mItem.onShowFileList(mLogic);

		mAdapter = new FileAdapter();
		file_list.setAdapter(mAdapter);

		ViewFileListener listener = new ViewFileListener();
		file_list.setOnItemClickListener(listener);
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
		this.mItem = mItem;
		mItem.onShowFileList(mLogic);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAddView(LinearLayout content_linear) {
		// Adds the same view instance again. It must first be detached from any former parent,
		// because Android rejects adding a view that already has one.
		content_linear.addView(mView, params);
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItem.getFileListSize();
		}
		
		@Override
		public Object getItem(int position) {
			// Rows are not looked up through getItem or getItemId; getView and the click listener
			// index mItem directly by position.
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
				convertView = View.inflate(mActivity, R.layout.include_task_file_item, null);
				holder.file_logo_img = (ImageView) convertView.findViewById(R.id.file_logo_img);
				holder.file_delete_img = (ImageView) convertView.findViewById(R.id.file_delete_img);
				holder.file_name_text = (TextView) convertView.findViewById(R.id.file_name_text);
				holder.file_size_text = (TextView) convertView.findViewById(R.id.file_size_text);
				holder.item_line_image = (ImageView) convertView.findViewById(R.id.item_line_image);
				convertView.setTag(holder);
				// The delete icon is hidden once per inflated row, and nothing here shows it
				// again, so recycled rows stay hidden too.
				holder.file_delete_img.setVisibility(View.GONE);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			FileItemData itemData = mItem.getFileListItem(position);
			int type = itemData.getFileType();
			// Types 0 to 3 get their own icons, and any other value, including a negative one,
			// gets the generic icon.
			switch (type) {
			case 0:
				holder.file_logo_img.setImageResource(R.drawable.file_type_logo_doc);
				break;
			case 1:
				holder.file_logo_img.setImageResource(R.drawable.file_type_logo_xls);
				break;
			case 2:
				holder.file_logo_img.setImageResource(R.drawable.file_type_logo_ppt);
				break;
			case 3:
				holder.file_logo_img.setImageResource(R.drawable.file_type_logo_pdf);
				break;
			default:
				holder.file_logo_img.setImageResource(R.drawable.file_type_logo_other);
				break;
			}
			holder.file_name_text.setText(itemData.getFileName());
			holder.file_size_text.setText(mFileLogic.getFormetFileSize(itemData.getFileSize()));
			// The divider is hidden only under the last row; with three files, only position 2
			// lacks it. The else branch matters because a recycled view may still carry the hidden
			// state.
			if (position == getCount() - 1) {
				holder.item_line_image.setVisibility(View.GONE);
			}else {
				holder.item_line_image.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView file_logo_img, file_delete_img, item_line_image;
			TextView file_name_text, file_size_text;

		}
	}

	class ViewFileListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Reads the file by list position from the current field item, the same way getView
			// filled the row.
			FileItemData itemData = mItem.getFileListItem(position);
			Intent intent = new Intent(mActivity, FileRecvCheck.class);
			intent.putExtra("File_url", itemData.getFilePath());
			intent.putExtra("File_size", itemData.getFileSize());
			intent.putExtra("File_name", itemData.getFileName());
			mActivity.startActivity(intent);
		}
	}

}
