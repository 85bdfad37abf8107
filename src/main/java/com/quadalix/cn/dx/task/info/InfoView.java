/*
 * The contract for one read-only field row in the task info block: the row exposes its template
 * field and its value and adds itself to a given layout.
 */
package com.quadalix.cn.dx.task.info;

import android.widget.LinearLayout;

import com.quadalix.cn.dx.task.DxTaskFieldItem;
import com.quadalix.cn.dx.task.FieldItem;

/**
 * One read-only field of the task info block.
 */
public interface InfoView {

	DxTaskFieldItem getDxTaskFieldItem();

	FieldItem getFieldItem();

	/** Redraws from the current item. */
	void onNotifyDataSetChanged();

	/** Takes a new value item and redraws. */
	void onNotifyDxTaskFieldItem(DxTaskFieldItem mItem);

	/**
	 * Adds the row's views to the given layout.
	 */
	void onAddView(LinearLayout content_linear);

}
