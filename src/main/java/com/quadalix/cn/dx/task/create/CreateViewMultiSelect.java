/*
 * Renders a multiple-choice field. Tapping the row hides the keyboard and opens a MultiSelectMenu
 * built from the field's comma-separated options, and the menu's callback writes the chosen text
 * into the value label. That label is the only state read back: isCreateNeed checks it, and
 * getDxTaskFieldItem copies its trimmed text into mItem when the form is collected.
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

public class CreateViewMultiSelect implements CreateView {

	private TextView item_title_text;
	private TextView item_value_text;

	private ImageView item_line_left_image; 
	private ImageView item_line_image;

	private MultiSelectMenu mMultiSelectMenu;
	private Activity mActivity;

	private FieldItem item;
	private DxTaskFieldItem mItem;

	public CreateViewMultiSelect(Activity mActivity, LinearLayout container,
			FieldItem item, DxTaskFieldItem itemF, boolean is_bottom) {
		this.mActivity = mActivity;
		this.item = item;
		// A null itemF means there is no saved value yet, so a fresh item is tagged with this
		// field's fid.
		if (itemF == null) {
			this.mItem = new DxTaskFieldItem();
			mItem.setFid(item.getFid());
		} else {
			this.mItem = itemF;
		}
		View view = View.inflate(mActivity, R.layout.include_create_radio, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(view, params);

		item_title_text = (TextView) view.findViewById(R.id.item_title_text);
		item_value_text = (TextView) view.findViewById(R.id.item_value_text);

		item_line_left_image = (ImageView) view
				.findViewById(R.id.item_line_left_image);
		item_line_image = (ImageView) view.findViewById(R.id.item_line_image);

		if (is_bottom) {
			item_line_image.setVisibility(View.VISIBLE);
			item_line_left_image.setVisibility(View.GONE);
		} else {
			item_line_image.setVisibility(View.GONE);
			item_line_left_image.setVisibility(View.VISIBLE);
		}

		item_title_text.setText(item.getFname());
		item_value_text.setHint(item.getDefault_text());

		// One listener serves both the row click and the menu's selection callback.
		ViewDateListener listener = new ViewDateListener();
		view.findViewById(R.id.item_layout).setOnClickListener(listener);

		String selectable = item.getSelectable();
		// Options come from a single comma-separated string; for example, "A,B,C" gives three
		// entries.
		String[] radios = selectable.split(",");
		mMultiSelectMenu = new MultiSelectMenu(mActivity, item.getFname(),
				radios, listener);

		// Shows the saved value when one was passed in, before any menu choice is made.
		item_value_text.setText(mItem.getFvalue());
	}

	class ViewDateListener implements View.OnClickListener,
			MultiSelectMenu.OnMultiSelectListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_layout:
				AndroidSystem
						.getIntent().onHideInputKeyboard(mActivity, v);
				mMultiSelectMenu.onShowMenu("");
				break;
			}
		}

		@Override
		public void onMultiSelect(String tag, String radio) {
			// The string from the menu replaces the label text as it is, and that text is what
			// gets saved.
			item_value_text.setText(radio);
		}
	}

	@Override
	public boolean isCreateNeed() {
		// A required field fails only when the label's trimmed text is empty.
		if (item.getIs_need() == 1) {
			String value = item_value_text.getText().toString().trim();
			if (TextUtils.isEmpty(value)) {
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
		// The value is read from the label at collection time, so it reflects the last menu choice
		// or the initial value.
		String value = item_value_text.getText().toString().trim();
		mItem.setFvalue(value);
		return mItem;
	}

	@Override
	public FieldItem getFieldItem() {
		return item;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
