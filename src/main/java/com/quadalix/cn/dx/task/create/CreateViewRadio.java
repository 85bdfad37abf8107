/*
 * Builds a single-choice field of a task form. Tapping the row hides the keyboard and opens a
 * RadioMenu listing the options from the field's comma-separated selectable string, and the chosen
 * option is written into the value text. The value lives only in the TextView until
 * getDxTaskFieldItem trims it and stores it in mItem, so callers must read the item through that
 * method.
 */
package com.quadalix.cn.dx.task.create;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.dx.task.DxTaskFieldItem;
import com.quadalix.cn.dx.task.FieldItem;
import com.daxian.riguankong.R;

import org.team.system.AndroidSystem;

public class CreateViewRadio implements CreateView {

	private FieldItem item;
	private TextView item_title_text, item_value_text;
	private ImageView item_line_left_image, item_line_image;

	private DxTaskFieldItem mItem;
	private RadioMenu mRadioMenu;
	private Activity mActivity;

	public CreateViewRadio(Activity mActivity, LinearLayout layout, FieldItem item, DxTaskFieldItem mItem, boolean isBottom) {
		this.mActivity = mActivity;
		this.item = item;
		// A fresh item takes the field's fid; a passed-in item keeps its own fid, and its stored
		// value is shown.
		if (mItem == null) {
			this.mItem = new DxTaskFieldItem();
			this.mItem.setFid(item.getFid());
		} else {
			this.mItem = mItem;
		}
		View mView = View.inflate(mActivity, R.layout.include_create_radio, null);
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

		ViewDateListener listener = new ViewDateListener();
		mView.findViewById(R.id.item_layout).setOnClickListener(listener);

		// Options are split on commas: "Yes,No" gives two choices, while an empty selectable gives
		// one empty choice.
		String[] radios = item.getSelectable().split(",");
		mRadioMenu = new RadioMenu(mActivity, item.getFname(), radios, listener);

		item_value_text.setText(this.mItem.getFvalue());
	}

	@Override
	public boolean isCreateNeed() {

		boolean isCreate = true;
		// Only required fields (is_need 1) are checked, and whitespace-only text counts as empty
		// because it is trimmed.
		if (item.getIs_need() == 1) {
			String str = item_value_text.getText().toString().trim();
			if (TextUtils.isEmpty(str)) {
				isCreate = false;
			}
		}
		return isCreate;
	}

	@Override
	public DxTaskFieldItem getDxTaskFieldItem() {
		String str = item_value_text.getText().toString().trim();
		// Copies the trimmed text into mItem, changing the item passed to the constructor when
		// there was one.
		mItem.setFvalue(str);
		return mItem;
	}

	@Override
	public FieldItem getFieldItem() {
		return item;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	class ViewDateListener implements View.OnClickListener, RadioMenu.OnRadioMenuListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.item_layout:

				AndroidSystem.getIntent().onHideInputKeyboard(mActivity, v);
				mRadioMenu.onShowMenu("");
				break;
			}
		}

		@Override
		public void onRadio(String title, String radio) {
			// The menu title is ignored; the picked option replaces the text and is read back when
			// the form is submitted.
			item_value_text.setText(radio);
		}

	}
}
