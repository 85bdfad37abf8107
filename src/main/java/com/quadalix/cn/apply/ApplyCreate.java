/*
 * Dropdown popup that lists apply types from R.array.apply_title below the given parent view
 * whenever onShowMenu is called. A tap closes the popup and passes the chosen type's index in the
 * full array to the OnCreateListener.
 */
package com.quadalix.cn.apply;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daxian.riguankong.R;

import java.util.Arrays;

/**
 * Popup of the apply types under the create button. Reports the index into R.array.apply_title
 * (1.., entry 0 is the unfiltered title entry and is not offered).
 */
class ApplyCreate {

	interface OnCreateListener {
		void onCreate(int index);
	}

	private PopupWindow mWindow;

	private View mParent;

	ApplyCreate(Context context, View parent, final OnCreateListener listener) {
		mParent = parent;
		String[] titles = context.getResources().getStringArray(R.array.apply_title);
		ListView list = new ListView(context);
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.menu_customer_sift_list_item, R.id.sift_item_text,
				Arrays.copyOfRange(titles, 1, titles.length)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mWindow.dismiss();
				listener.onCreate(position + 1);
			}
		});
		// The width is fixed at 140dp, converted to pixels with the screen density. The final true
		// makes the popup focusable, so it takes touches and the back key.
		mWindow = new PopupWindow(list, (int) (140 * context.getResources().getDisplayMetrics().density),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the popup.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	void onShowMenu() {
		mWindow.showAsDropDown(mParent, 0, 1);
	}
}
