/*
 * Shows a titled menu built from a ListDialogData and reports the clicked row to the listener with
 * the row id, the row's string resource id and the title. One dialog and one adapter are made in
 * the constructor and reused; onShowDialog must run before any click, since the click handler
 * reads the data and row id it stored.
 */
package com.quadalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daxian.riguankong.R;

/** A titled list; the clicked row reports its string resource id as type. */
public class LongClickDialog {

	public interface OnListItemDialogListener {
		void onListItemDialog(long RowId, int type, String title);
	}

	private Dialog mDialog;
	private TextView mTitle;
	private ArrayAdapter<String> mAdapter;
	private ListDialogData mData;
	private long mRowId;

	public LongClickDialog(Context context, OnListItemDialogListener listener) {
		mDialog = new Dialog(context, R.style.MYdialog);
		View view = View.inflate(context, R.layout.ui_menu_list, null);
		mTitle = (TextView) view.findViewById(R.id.ui_menu_title_text);
		mTitle.setVisibility(View.VISIBLE);
		ListView list = (ListView) view.findViewById(R.id.ui_menu_list);
		mAdapter = new ArrayAdapter<String>(context, R.layout.ui_menu_list_item);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				mDialog.dismiss();
				// position indexes the name list in the same order the adapter was filled, so it
				// maps back to the row's resource id.
				listener.onListItemDialog(mRowId, mData.getNameList().get(position), mData.getTitle());
			}
		});
		mDialog.setContentView(view);
	}

	public void onShowDialog(long RowId, ListDialogData data) {
		mRowId = RowId;
		mData = data;
		mTitle.setText(data.getTitle());
		// Clearing first lets the same dialog show a different menu without keeping old rows.
		mAdapter.clear();
		for (int name : data.getNameList()) {
			mAdapter.add(mDialog.getContext().getString(name));
		}
		mDialog.show();
	}
}
