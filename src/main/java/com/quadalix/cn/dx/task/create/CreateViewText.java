/*
 * Builds a free-text field of a task form: a title and an EditText prefilled with any stored value
 * and hinted with the field's default text. Validation and getDxTaskFieldItem both read the live,
 * trimmed text, and getDxTaskFieldItem writes it into mItem before returning it.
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

public class CreateViewText implements CreateView {

	private FieldItem item;
	private TextView item_title_text;
	private EditText item_value_edit;
	private ImageView item_line_left_image, item_line_image;

	private DxTaskFieldItem mItem;
	
	public CreateViewText(Context mContext, LinearLayout layout, FieldItem item, DxTaskFieldItem mItem, boolean isBottom) {
		this.item = item;
		// A fresh item takes the field's fid; a passed-in item keeps its own fid and value.
		if(mItem == null){
			this.mItem = new DxTaskFieldItem();
			this.mItem.setFid(item.getFid());
		}else{
			this.mItem = mItem;
		}

		View mView = View.inflate(mContext, R.layout.include_create_text, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(mView, params);

		item_title_text = (TextView) mView.findViewById(R.id.item_title_text);
		item_value_edit = (EditText) mView.findViewById(R.id.item_value_edit);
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
		item_value_edit.setHint(item.getDefault_text());
		item_value_edit.setText(this.mItem.getFvalue());
	
	}

	@Override
	public boolean isCreateNeed() {
		
		boolean isCreate = true;
		// Only required fields can fail, and only when the trimmed text is empty, so spaces alone
		// do not satisfy them.
		if (item.getIs_need() == 1) {
			String str = item_value_edit.getText().toString().trim();
			if (TextUtils.isEmpty(str)) {
				isCreate = false;
			}
		}
		return isCreate;
	}

	@Override
	public DxTaskFieldItem getDxTaskFieldItem() {
		String str = item_value_edit.getText().toString().trim();
		mItem.setFvalue(str);
		return mItem;
	}

	@Override
	public FieldItem getFieldItem() {
		return item;
	}
	
	/**
	 * Text fields start no activities, so results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
}
