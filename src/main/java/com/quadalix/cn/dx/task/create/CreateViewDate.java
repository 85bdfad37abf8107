/*
 * Date input row for one template field. Tapping the value opens a DatePickerMenu, and the picked
 * date is kept in seconds at local midnight and shown as yyyy-MM-dd. getDxTaskFieldItem writes the
 * formatted date, or the prefilled text, into its DxTaskFieldItem.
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
import com.quadalix.menu.DatePickerMenu;
import com.daxian.riguankong.R;

import java.util.Calendar;

import org.team.logic.DateLogic;
import org.team.system.AndroidSystem;

public class CreateViewDate implements CreateView {

	private TextView item_title_text, item_value_text;
	private ImageView item_line_left_image, item_line_image;

	private DxTaskFieldItem mItem;
	private FieldItem item;

	private Activity mActivity;

	private DatePickerMenu mPickerMenu;
	private DateLogic mDateLogic;

	// selected date in seconds, 0 while nothing is picked
	private long time;

	public CreateViewDate(Activity mActivity, LinearLayout container, FieldItem item, DxTaskFieldItem mItem, boolean isBottom) {

		this.mActivity = mActivity;
		this.item = item;

		// With no existing item, a new one is tied to the field's fid.
		if (mItem == null) {
			this.mItem = new DxTaskFieldItem();
			this.mItem.setFid(item.getFid());
		} else {
			this.mItem = mItem;
		}

		View mView = View.inflate(mActivity, R.layout.include_create_date, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(mView, params);

		item_title_text = (TextView) mView.findViewById(R.id.item_title_text);
		item_value_text = (TextView) mView.findViewById(R.id.item_value_text);

		item_line_left_image = (ImageView) mView.findViewById(R.id.item_line_left_image);
		item_line_image = (ImageView) mView.findViewById(R.id.item_line_image);

		// The last row gets the full-width divider, and the other rows get the left-indented one.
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
		// One listener handles both the tap on the value and the picker's date callback.
		ViewDateListener listener = new ViewDateListener();
		item_value_text.setOnClickListener(listener);
		mPickerMenu = new DatePickerMenu(mActivity, listener);
		
		// The prefilled text leaves time at 0, so it is kept unless a new date is picked.
		item_value_text.setText(this.mItem.getFvalue());

	}
	
	@Override
	public boolean isCreateNeed() {
		if (item.getIs_need() == 1) {
			// A required date passes once one is shown: picked here, or stored before.
			return item_value_text.length() > 0;
		}else {
			return true;
		}
	}

	@Override
	public DxTaskFieldItem getDxTaskFieldItem() {
		// An unpicked date keeps the shown value: the stored one, or an empty string rather than a
		// formatted 0.
		if (time > 0) {
			// Seconds are turned back into milliseconds for formatting.
			String str = mDateLogic.getDate(time * 1000, "yyyy-MM-dd");
			mItem.setFvalue(str);
		} else {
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

	class ViewDateListener implements View.OnClickListener, DatePickerMenu.OnDateTimeListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.item_value_text:
				AndroidSystem.getIntent().onHideInputKeyboard(mActivity, v);
				// An empty tag is passed, and onDate does not read the tag.
				mPickerMenu.onShowMenu("");
				break;
			}

		}

		@Override
		public void onDate(String tag, int year, int month, int day) {

			// The menu is closed before the value is computed.
			mPickerMenu.dismissMenu();
			Calendar calendar = Calendar.getInstance();
			// Calendar months are zero-based, so month must arrive in that form. Milliseconds from
			// getInstance are not cleared by set, but the division below drops them.
			calendar.set(year, month, day, 0, 0, 0);
			time = calendar.getTimeInMillis() / 1000;
			String str = mDateLogic.getDate(time * 1000, "yyyy-MM-dd");
			// Only the shown text changes here; the field item is updated when getDxTaskFieldItem
			// is called.
			item_value_text.setText(str);

		}

	}

}
