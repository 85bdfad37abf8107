/*
 * Shows a fixed three-row list in a focusable popup at the bottom of the parent view. showMenu
 * stores the tag it is given, and the row handler passes that tag back, so one menu can serve
 * several callers. Any row dismisses the popup; only the first two reach the listener.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daxian.riguankong.R;

/** Bottom popup to pick a picture source: position 0 album, 1 camera (2 cancels). */
public class Bitmap_Menu {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(String tag, int position);
	}

	private View mParent;
	private PopupWindow mWindow;
	/**
	 * Overwritten by each showMenu, so the listener gets the tag of the latest opening.
	 */
	private String mTag;

	public Bitmap_Menu(Activity activity, View parent, OnMenuItemClickListener listener) {
		mParent = parent;
		View view = View.inflate(activity, R.layout.ui_menu_list, null);
		ListView list = (ListView) view.findViewById(R.id.ui_menu_list);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.ui_menu_list_item, new String[] { "从相册选择", "拍照", "取消" }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				mWindow.dismiss();
				if (position < 2) {
					listener.onMenuItemClick(mTag, position);
				}
			}
		});
		mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background. Together with setOutsideTouchable, it lets a touch outside
		// close the popup.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setOutsideTouchable(true);
	}

	public void showMenu(String tag) {
		mTag = tag;
		mWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
	}
}
