/*
 * Builds one list of files: the passed-in ones first, marked selected, then every plain file at
 * the top of the two app folders, skipping paths already passed in. Selection is kept by path in
 * mSelected, and the tap listener enforces the count and size limits only when adding. Submit
 * returns the selected items in list order; back closes without setting a result.
 */
package com.quadalix.cn.dx.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.quadalix.MyActivity;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.file.WordItem;
import com.quadalix.file.FileItemData;
import com.daxian.riguankong.R;

import java.io.File;
import java.util.ArrayList;

import org.team.log.TeamToast;
import org.team.logic.FileLogic;

/**
 * File picker over the app's storage (external files folder, then internal files folder). The
 * files passed in "FileList" start selected; at most max_file_num files of at most
 * max_file_length bytes each. The choice returns as "FileList" with result 12019.
 */
public class FileMainActivity extends MyActivity {

	private ArrayList<WordItem> mList = new ArrayList<WordItem>();
	private ArrayList<String> mSelected = new ArrayList<String>();
	private FileLogic mFileLogic = new FileLogic();
	private int max_file_num;
	private long max_file_length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dx_file_main);
		max_file_num = getIntent().getIntExtra("max_file_num", 9);
		// Read as an int extra, so the default and largest possible limit is Integer.MAX_VALUE
		// bytes.
		max_file_length = getIntent().getIntExtra("max_file_length", Integer.MAX_VALUE);

		ArrayList<WordItem> items = getIntent().getParcelableArrayListExtra("FileList");
		if (items != null) {
			for (WordItem item : items) {
				mList.add(item);
				// Passed-in files are taken as they are, without a check against storage or the
				// limits.
				mSelected.add(item.path);
			}
		}
		for (File dir : new File[] { getExternalFilesDir(null), getFilesDir() }) {
			// getExternalFilesDir can give null when external storage is unavailable, and
			// listFiles gives null on failure; either case just skips that folder.
			File[] files = dir == null ? null : dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				// Only files directly in the folder are listed; subfolders are not entered.
				if (files[i].isFile() && !mSelected.contains(files[i].getPath())) {
					WordItem item = new WordItem();
					item.name = files[i].getName();
					item.path = files[i].getPath();
					item.size = files[i].length();
					item.file_type = mFileLogic.getFileType(item.name);
					mList.add(item);
				}
			}
		}
		findViewById(R.id.empty_text).setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);

		final FileAdapter mAdapter = new FileAdapter();
		ListView file_list = (ListView) findViewById(R.id.file_list);
		file_list.setAdapter(mAdapter);
		file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WordItem item = mList.get(position);
				// Removing is always allowed. The count is checked before the size, so with 9 of 9
				// chosen, tapping a file that is too large shows the count toast.
				if (mSelected.contains(item.path)) {
					mSelected.remove(item.path);
				} else if (mSelected.size() >= max_file_num) {
					TeamToast.getToast(FileMainActivity.this).showToast("最多选择" + max_file_num + "个文件");
				} else if (item.size > max_file_length) {
					TeamToast.getToast(FileMainActivity.this).showToast("文件不能超过" + mFileLogic.getFormetFileSize(max_file_length));
				} else {
					mSelected.add(item.path);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		// Shared by back and submit; both finish, and only submit sets the result.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.submit_text) {
					ArrayList<WordItem> list = new ArrayList<WordItem>();
					// Walks mList rather than mSelected, so the result keeps screen order.
					for (WordItem item : mList) {
						if (mSelected.contains(item.path)) {
							list.add(item);
						}
					}
					Intent data = new Intent();
					data.putParcelableArrayListExtra("FileList", list);
					setResult(12019, data);
				}
				finish();
			}
		};
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.submit_text).setOnClickListener(listener);
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(FileMainActivity.this, R.layout.include_task_file_item, null);
			}
			WordItem item = mList.get(position);
			FileItemData data = new FileItemData();
			data.setFileName(item.name);
			data.setFileSize(item.size);
			data.setFileType(item.file_type);
			FileRecvCheck.onShowFileRow(convertView, data);
			((ImageView) convertView.findViewById(R.id.file_delete_img))
					.setImageResource(mSelected.contains(item.path) ? R.drawable.selected_logo_3 : R.drawable.not_selected_logo_3);
			return convertView;
		}
	}

}
