/*
 * Builds a date-time field of a task form. Tapping the value text hides the keyboard and opens a
 * DateTimePickerMenu, whose callback formats the pick as yyyy-MM-dd HH:mm into the text and keeps
 * it in seconds in time. getDxTaskFieldItem writes into mItem either the freshly formatted pick
 * or, when nothing was picked, the text as shown.
 */
package com.quadalix.cn.dx.task.create;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.dx.task.DxTaskFieldItem;
import com.quadalix.cn.dx.task.FieldItem;
import com.quadalix.menu.DateTimePickerMenu;
import com.daxian.riguankong.R;

import org.team.logic.DateLogic;
import org.team.system.AndroidSystem;

public class CreateViewTime implements CreateView {

	private FieldItem item;
	private TextView item_title_text, item_value_text;
	private ImageView item_line_left_image, item_line_image;
	private DateLogic mDateLogic;

	private DxTaskFieldItem mItem;
	private DateTimePickerMenu mPickerMenu;
	private Activity mActivity;

	public CreateViewTime(Activity mActivity, LinearLayout layout, FieldItem item, DxTaskFieldItem mItem, boolean isBottom) {
		this.mActivity = mActivity;
		this.item = item;
		if (mItem == null) {
			this.mItem = new DxTaskFieldItem();
			this.mItem.setFid(item.getFid());
		} else {
			this.mItem = mItem;
		}
		View mView = View.inflate(mActivity, R.layout.include_create_date, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(mView, params);

		item_title_text = (TextView) mView.findViewById(R.id.item_title_text);
		item_value_text = (TextView) mView.findViewById(R.id.item_value_text);
		item_line_left_image = (ImageView) mView.findViewById(R.id.item_line_left_image);
		item_line_image = (ImageView) mView.findViewById(R.id.item_line_image);

		if (isBottom) {
			item_line_image.setVisibility(View.VISIBLE);
			item_line_left_image.setVisibility(View.GONE);
		} else {
			item_line_image.setVisibility(View.GONE);
			item_line_left_image.setVisibility(View.VISIBLE);
		}

		item_title_text.setText(item.getFname());
		item_value_text.setHint(item.getDefault_text());

		mDateLogic = new DateLogic(mActivity);
		ViewDateListener listener = new ViewDateListener();
		item_value_text.setOnClickListener(listener);
		mPickerMenu = new DateTimePickerMenu(mActivity, listener);

		item_value_text.setText(this.mItem.getFvalue());
	}

	/**
	 * Picked time in whole seconds; it stays 0 until onDateTime runs, and 0 marks the value as
	 * unpicked.
	 */
	private long time;

	@Override
	public boolean isCreateNeed() {
		// A required field fails only when the shown text is empty; the length is checked without
		// trimming.
		return !(item.getIs_need() == 1 && item_value_text.length() == 0);
	}

	@Override
	public DxTaskFieldItem getDxTaskFieldItem() {

		if (time > 0) {
			// Seconds are scaled back to milliseconds: a pick at 1700000000123 ms is kept as
			// 1700000000 s and formatted from 1700000000000 ms, and the dropped milliseconds do
			// not show at minute precision.
			String str = mDateLogic.getDate(time * 1000, "yyyy-MM-dd HH:mm");
			mItem.setFvalue(str);
		} else {
			// Unpicked: the stored time stays, or "" when there is none.
			mItem.setFvalue(item_value_text.getText().toString());
		}
		return mItem;
	}

	@Override
	public FieldItem getFieldItem() {
		return item;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	class ViewDateListener implements View.OnClickListener, DateTimePickerMenu.OnDateTimeListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.item_value_text:

				AndroidSystem.getIntent().onHideInputKeyboard(mActivity, v);
				mPickerMenu.onShowMenu("");
				break;
			}
		}

		@Override
		public void onDateTime(String tag, long timeMillis) {
			mPickerMenu.dismissMenu();

			// Division truncates to whole seconds, while the text is formatted from the full
			// milliseconds.
			time = timeMillis / 1000;
			String str = mDateLogic.getDate(timeMillis, "yyyy-MM-dd HH:mm");
			item_value_text.setText(str);
		}

	}
}
