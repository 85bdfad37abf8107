/*
 * showDialog copies the given list into mList and, on its first call only, builds one Dialog
 * holding a ListView whose adapter reads mList. Later calls reuse that dialog and only refresh it.
 * Row binding and opening a file are left to FileRecvCheck's static helpers.
 */
package com.quadalix.cn.report;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.file.FileItemData;
import com.daxian.riguankong.R;

import java.util.ArrayList;

/**
 * Dialog listing the files of a job; a tap opens FileRecvCheck for that file.
 */
public class FileListDialog {

	private Activity mActivity;
	private Dialog mDialog;
	/**
	 * An owned copy; it is cleared and refilled in place, so the adapter's reference stays valid
	 * across calls.
	 */
	private ArrayList<FileItemData> mList = new ArrayList<FileItemData>();
	private BaseAdapter mAdapter;

	public FileListDialog(Activity activity) {
		this.mActivity = activity;
	}

	public void showDialog(ArrayList<FileItemData> list) {
		// A null list throws at addAll.
		mList.clear();
		mList.addAll(list);
		// Built once; the adapter and the click listener read mList, so they see each new list.
		if (mDialog == null) {
			mDialog = new Dialog(mActivity, R.style.MYdialog);
			ListView listView = new ListView(mActivity);
			listView.setBackgroundColor(0xFFFFFFFF);
			mAdapter = new BaseAdapter() {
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
				public View getView(int position, View view, ViewGroup parent) {
					if (view == null) {
						view = View.inflate(mActivity, R.layout.list_job_file_item, null);
					}
					FileRecvCheck.onShowFileRow(view, mList.get(position));
					return view;
				}
			};
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dismisses first, so the dialog is closed before the file screen starts.
					mDialog.dismiss();
					FileRecvCheck.onStartFile(mActivity, mList.get(position));
				}
			});
			// The dialog is four fifths of the screen wide, so 1080 px gives 864.
			mDialog.setContentView(listView, new ViewGroup.LayoutParams(
					mActivity.getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
			mDialog.setCanceledOnTouchOutside(true);
		}
		// Needed on reuse, since the adapter already exists when the new rows arrive.
		mAdapter.notifyDataSetChanged();
		mDialog.show();
	}
}
