/*
 * Renders one attachment field of a task form: a titled list of files with an add button, backed
 * by the file list held in a DxTaskFieldItem. The add button opens FileMainActivity with the
 * current files and limits, using the field's fid as request code. onActivityResult then replaces
 * the list with what the picker returns and refreshes FileAdapter. The adapter reads rows straight
 * from mItem, so every change to that list must be followed by notifyDataSetChanged. Tapping a row
 * opens FileRecvCheck, and a row's delete icon removes that entry.
 */
package com.quadalix.cn.dx.task.create;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.dx.file.FileMainActivity;
import com.quadalix.cn.dx.task.DxTaskFieldItem;
import com.quadalix.cn.dx.task.FieldItem;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.file.WordItem;
import com.quadalix.file.FileItemData;
import com.quadalix.view.MyListView;
import com.daxian.riguankong.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.team.logic.FileLogic;
import org.team.logic.TextLogic;
import org.team.system.AndroidSystem;

public class CreateViewFile implements CreateView {

	private TextView item_title_text;
	private MyListView file_list;

	private ImageView item_line_left_image; 
	private ImageView item_line_image;

	private Activity mActivity;

	/**
	 * Field definition that supplies the fid, the title and the required flag.
	 */
	private FieldItem item;
	/**
	 * Holds the chosen files. It reuses itemF when one is passed, so earlier files show; otherwise
	 * it is a fresh item tagged with the field's fid.
	 */
	private DxTaskFieldItem mItem;
	private FileAdapter mAdapter;

	private final int max_file_num = 9;
	private final int max_file_size = 0;
	/**
	 * Passed to the picker as max_file_length; 1024 * 1024 * 100 gives 104857600.
	 */
	private final int max_file_length = 1024 * 1024 * 100;
	private FileLogic mFileLogic;

	public CreateViewFile(Activity mActivity, LinearLayout container,
			FieldItem item, DxTaskFieldItem itemF, boolean is_bottom) {
		this.item = item;
		this.mActivity = mActivity;
		// A null itemF means there is no saved value yet. Setting the fid keeps the new item tied
		// to this field when the form collects results.
		if (itemF == null) {
			this.mItem = new DxTaskFieldItem();
			mItem.setFid(item.getFid());
		} else {
			this.mItem = itemF;
		}
		
		View view = View.inflate(mActivity, R.layout.include_create_file, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(view, params);

		item_title_text = (TextView) view.findViewById(R.id.item_title_text);
		file_list = (MyListView) view.findViewById(R.id.file_list);
		file_list.setSelector(new ColorDrawable(Color.TRANSPARENT));

		item_line_left_image = (ImageView) view
				.findViewById(R.id.item_line_left_image);
		item_line_image = (ImageView) view.findViewById(R.id.item_line_image);

		// Only one of the two dividers shows: the full-width one when this is the bottom field,
		// the left-indented one otherwise.
		if (is_bottom) {
			item_line_image.setVisibility(View.VISIBLE);
			item_line_left_image.setVisibility(View.GONE);
		} else {
			item_line_image.setVisibility(View.GONE);
			item_line_left_image.setVisibility(View.VISIBLE);
		}

		ViewFileListener listener = new ViewFileListener();

		view.findViewById(R.id.item_add_image).setOnClickListener(listener);
		file_list.setOnItemClickListener(listener);

		mFileLogic = new FileLogic();
		item_title_text.setText(item.getFname());

		mAdapter = new FileAdapter();
		file_list.setAdapter(mAdapter);
	}

	class ViewFileListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_add_image:
				AndroidSystem
						.getIntent().onHideInputKeyboard(mActivity, v);
				onCreateFile();
				break;
			}
		}

	

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			// The position indexes mItem's list directly, which is the same order the adapter
			// displays.
			FileItemData itemd = mItem.getFileListItem(position);
			Intent intent = new Intent(mActivity,FileRecvCheck.class);
			intent.putExtra("File_url", itemd.getFilePath());
			intent.putExtra("File_size", itemd.getFileSize());
			intent.putExtra("File_name", itemd.getFileName());
			mActivity.startActivity(intent);
		}
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows mItem's list, so an empty list shows no rows.
			return mItem.getFileListSize();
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// Child views are looked up only when a row is first inflated and are kept in a
			// ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.include_task_file_item, null);
				holder.file_logo_img = (ImageView) convertView
						.findViewById(R.id.file_logo_img);
				holder.file_delete_img = (ImageView) convertView
						.findViewById(R.id.file_delete_img);
				holder.file_name_text = (TextView) convertView
						.findViewById(R.id.file_name_text);
				holder.file_size_text = (TextView) convertView
						.findViewById(R.id.file_size_text);
				holder.item_line_image = (ImageView) convertView
						.findViewById(R.id.item_line_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FileItemData item = mItem.getFileListItem(position);
			// 0: doc, 1: xls, 2: ppt, 3: pdf
			switch (item.getFileType()) {
			case 0:
				holder.file_logo_img
						.setImageResource(R.drawable.file_type_logo_doc);
				break;
			case 1:
				holder.file_logo_img
						.setImageResource(R.drawable.file_type_logo_xls);
				break;
			case 2:
				holder.file_logo_img
						.setImageResource(R.drawable.file_type_logo_ppt);
				break;
			case 3:
				holder.file_logo_img
						.setImageResource(R.drawable.file_type_logo_pdf);
				break;
			// Any type code outside 0 to 3 gets the generic icon.
			default:
				holder.file_logo_img
						.setImageResource(R.drawable.file_type_logo_other);
				break;
			}
			holder.file_name_text.setText(item.getFileName());
			holder.file_size_text
					.setText(mFileLogic.getFormetFileSize(item.getFileSize()));
			// A new listener is bound on every call because a recycled row may now show a
			// different position.
			holder.file_delete_img.setOnClickListener(new ItemListener(position));

			// Only the last row hides its divider. Visibility is set in both branches because a
			// recycled row keeps whatever state it had before.
			if (position == getCount() - 1) {
				holder.item_line_image.setVisibility(View.GONE);
			} else {
				holder.item_line_image.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView file_logo_img;
			ImageView file_delete_img;
			TextView file_name_text;
			TextView file_size_text;
			ImageView item_line_image;
		}

		private class ItemListener implements View.OnClickListener {
			private int position;

			public ItemListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Removing an entry shifts the later ones down. notifyDataSetChanged rebinds the
				// rows, so their delete listeners get the new positions.
				mItem.removeFileList(position);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void onCreateFile() {
		// Sends the limits and a copy of the current selection, so the picker opens with these
		// files already chosen.
		Intent intent = new Intent(mActivity, FileMainActivity.class);
		intent.putExtra("max_file_num", max_file_num);
		intent.putExtra("max_file_size", max_file_size);
		intent.putExtra("max_file_length", max_file_length);
		ArrayList<WordItem> items = new ArrayList<WordItem>();
		LinkedHashMap<String, String> file_configs = new LinkedHashMap<String, String>();
		for(int i=0;i<mItem.getFileListSize();i++){
			FileItemData fileData = mItem.getFileListItem(i);
			WordItem wordItem = new WordItem();
			wordItem.name = fileData.getFileName();
			wordItem.size = fileData.getFileSize();
			wordItem.path = fileData.getFilePath();
			// Remote files: use a locally mapped path when one is known
			if (!fileData.getFilePath().startsWith("/")) {
				// The lookup is keyed by the MD5 of the path. A null or blank entry leaves the
				// original path in place.
				String configName = file_configs.get(TextLogic
						.getIntent().getMD5(fileData.getFilePath()));
				if (null != configName && configName.trim().length() > 0) {
					wordItem.path = configName;
				}
			}
			wordItem.file_type = fileData.getFileType();
			items.add(wordItem);
		}
		intent.putParcelableArrayListExtra("FileList", items);
		// Using the field's fid as the request code lets onActivityResult tell which field's
		// picker answered.
		mActivity.startActivityForResult(intent, item.getFid());
	}
	
	@Override
	public boolean isCreateNeed() {

		// A required field (is_need == 1) fails only while its list is empty; an optional field
		// always passes.
		if (item.getIs_need() == 1) {
			if (mItem.getFileListSize() == 0) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}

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
		// Only the field whose fid matches handles the result, and only with result code 12019;
		// any other result is ignored.
		if (requestCode == item.getFid()
				&& resultCode == 12019) {
			if (data != null) {
				// The picker returns the full selection rather than a change, so the old list is
				// cleared first. A missing or empty list therefore leaves no files.
				mItem.clearFileList();
				ArrayList<WordItem> items = data
						.getParcelableArrayListExtra("FileList");
				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						WordItem mWord = items.get(i);
						FileItemData item = new FileItemData();
						item.setFilePath(mWord.path);
						item.setFileSize(mWord.size);
						item.setFileType(mWord.file_type);
						item.setFileName(mWord.name);
						mItem.addFileList(item);
					}
				}
				// Refreshes even when nothing was added, because the list was just cleared.
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
