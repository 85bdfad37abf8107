/*
 * Renders one task field as a title and a single value line, added to the given container when
 * built. Both refresh methods copy the current field item's value back into the text.
 */
package com.quadalix.cn.dx.task.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.dx.task.DxTaskFieldItem;
import com.quadalix.cn.dx.task.FieldItem;
import com.daxian.riguankong.R;

public class InfoViewText implements InfoView {
	
	private LinearLayout.LayoutParams mParams;
	private TextView item_title_text, item_value_text;
	private View mView;

	private FieldItem item;
	private DxTaskFieldItem mItem;

	@SuppressLint("InflateParams")
	public InfoViewText(Context context, LinearLayout content_linear, FieldItem item, DxTaskFieldItem mItem) {
		this.item = item;
		this.mItem = mItem;

		// Inflated without a parent. mParams is kept so onAddView can add the same view again,
		// which needs the view to have been removed from any earlier parent.
		mView = View.inflate(context, R.layout.include_info_text, null);
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		content_linear.addView(mView, mParams);
		item_title_text = (TextView) mView.findViewById(R.id.item_title_text);
		item_value_text = (TextView) mView.findViewById(R.id.item_value_text);

		item_title_text.setText(item.getFname());
		item_value_text.setText(mItem.getFvalue());
	}
	
	@Override
	public DxTaskFieldItem getDxTaskFieldItem() {
		return mItem;
	}
	
	@Override
	public FieldItem getFieldItem() {
		return item;
	}
	
	@Override
	public void onNotifyDataSetChanged() {
		// Rereads mItem, so changes made in place to the current field item show up here.
		item_value_text.setText(mItem.getFvalue());
	}

	@Override
	public void onNotifyDxTaskFieldItem(DxTaskFieldItem mItem) {
		this.mItem = mItem;
		item_value_text.setText(mItem.getFvalue());
	}

	@Override
	public void onAddView(LinearLayout content_linear) {
		content_linear.addView(mView, mParams);
	}
	
}
