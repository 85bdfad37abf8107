/*
 * A drop-down filter menu shown under a bar view. A main-list click stores the row, dismisses and
 * reports it. The dismiss listener hides the backdrop, turns the arrow back and reports the close,
 * so every open made by showMenu is matched by a close callback however the popup ends. The
 * optional search list only dismisses and reports its row, leaving mSelected alone.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daxian.riguankong.R;

/**
 * List popup dropped under a bar, the picked row checked; a second list of search items below it
 * when given. The backdrop image shows and the arrow turns while it is open.
 */
public class MenuSift {

	private View mParent;
	private ImageView mBgImage, mArrowImage;
	private OnMenuSiftListener mListener;
	private String mTag;
	private PopupWindow mWindow;
	private ArrayAdapter<String> mAdapter;
	/**
	 * The checked row. It starts at 0, so the first row is checked until another is picked or
	 * passed to showMenu.
	 */
	private int mSelected;

	public MenuSift(Activity activity, View parent, ImageView bgImage, ImageView arrowImage, String[] items,
			OnMenuSiftListener listener, String tag, String[] searchItems) {
		mParent = parent;
		mBgImage = bgImage;
		mArrowImage = arrowImage;
		mListener = listener;
		mTag = tag;
		View view = View.inflate(activity, R.layout.ui_menu_list, null);
		mAdapter = new ArrayAdapter<String>(activity, R.layout.ui_menu_list_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup group) {
				TextView text = (TextView) super.getView(position, convertView, group);
				// The check goes at the right end of the row. Other rows get 0, so a recycled view
				// drops an old check.
				text.setCompoundDrawablesWithIntrinsicBounds(0, 0, position == mSelected ? R.drawable.selected_logo_3 : 0, 0);
				return text;
			}
		};
		updateText(items);
		ListView list = (ListView) view.findViewById(R.id.ui_menu_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				// Stored so the next showMenu() reopens with this row checked.
				mSelected = position;
				mWindow.dismiss();
				mListener.OnSiftMenuSeletcted(mTag, position);
			}
		});
		if (searchItems != null) {
			ListView search = (ListView) view.findViewById(R.id.ui_menu_second_list);
			search.setVisibility(View.VISIBLE);
			search.setAdapter(new ArrayAdapter<String>(activity, R.layout.ui_menu_list_item, searchItems));
			search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> p, View v, int position, long id) {
					mWindow.dismiss();
					mListener.OnSiftMenuSearchSeletcted(mTag, position);
				}
			});
		}
		mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setOutsideTouchable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setAnimationStyle(R.style.AnimationPreview2);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				onOpen(false);
				mListener.OnSiftMenuClose(mTag);
			}
		});
	}

	public void updateText(String[] items) {
		// Replaces all rows but keeps mSelected. If that index is past the end of the new list, no
		// row shows a check.
		mAdapter.clear();
		mAdapter.addAll(items);
	}

	public void showMenu() {
		showMenu(mSelected);
	}

	/** Opens with the given row checked. */
	public void showMenu(int selected) {
		mSelected = selected;
		// Redraws the rows so the check moves to the given row.
		mAdapter.notifyDataSetChanged();
		mWindow.showAsDropDown(mParent, 0, 1);
		onOpen(true);
		mListener.OnSiftMenuOpen(mTag);
	}

	private void onOpen(boolean open) {
		mBgImage.setVisibility(open ? View.VISIBLE : View.GONE);
		if (mArrowImage != null) {
			// Opening turns the arrow from 0 to -180 degrees about its centre, and closing turns
			// it back. fillAfter holds the final angle once the 300 ms end.
			RotateAnimation ra = new RotateAnimation(open ? 0 : -180, open ? -180 : 0,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(300);
			ra.setFillAfter(true);
			mArrowImage.startAnimation(ra);
		}
	}
}
