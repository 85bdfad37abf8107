/*
 * Multi-line text input row for one template field. It inflates its layout into the given
 * container, shows the field name and hint, and prefills the stored value. getDxTaskFieldItem
 * reads the trimmed text back into its DxTaskFieldItem.
 */
package com.quadalix.cn.dx.task.create;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.dx.task.DxTaskFieldItem;
import com.quadalix.cn.dx.task.FieldItem;
import com.daxian.riguankong.R;

public class CreateViewAreaText implements CreateView {

	private TextView item_title_text;
	private ImageView item_line_left_image, item_line_image;
	private EditText item_value_edit;

	private DxTaskFieldItem mItem;
	private FieldItem item;

	public CreateViewAreaText(Context mContext, LinearLayout container, FieldItem item, DxTaskFieldItem mItem, boolean isBottom) {

		this.item = item;
		// With no existing item, a new one is tied to the field's fid; the create screen always
		// takes this path.
		if (mItem == null) {
			this.mItem = new DxTaskFieldItem();
			this.mItem.setFid(item.getFid());
		} else {
			this.mItem = mItem;
		}

		View mView = View.inflate(mContext, R.layout.include_create_area_text, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Added immediately, so rows appear in the order their views are constructed.
		container.addView(mView, params);

		item_title_text = (TextView) mView.findViewById(R.id.item_title_text);
		item_value_edit = (EditText) mView.findViewById(R.id.item_value_edit);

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
		item_value_edit.setHint(item.getDefault_text());
		
		item_value_edit.setText(this.mItem.getFvalue());

	}
	
	@Override
	public boolean isCreateNeed() {
		// Only an Is_need of 1 makes the field required, and whitespace-only text counts as empty.
		if (item.getIs_need() == 1) {
			String str = item_value_edit.getText().toString().trim();
			return !TextUtils.isEmpty(str);
		}else {
			return true;
		}
	}

	@Override
	public DxTaskFieldItem getDxTaskFieldItem() {
		String str = item_value_edit.getText().toString().trim();
		// Reading also stores the trimmed text, so the item always reflects the latest edit.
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

	

}
