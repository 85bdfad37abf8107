/*
 * The contract each create-form field meets so that FileUpLogic can check and collect values and
 * the form can pass activity results on to it.
 */
package com.quadalix.cn.dx.task.create;

import android.content.Intent;

import com.quadalix.cn.dx.task.DxTaskFieldItem;
import com.quadalix.cn.dx.task.FieldItem;

/**
 * One input field of the create form.
 */
public interface CreateView {

	/** False when the field is required and still empty. */
	boolean isCreateNeed();

	/** The field's value, read from the view at call time. */
	DxTaskFieldItem getDxTaskFieldItem();

	/**
	 * The template field this view edits; its ftype tells FileUpLogic whether the value holds
	 * pictures (5) or files (6).
	 */
	FieldItem getFieldItem();

	void onActivityResult(int requestCode, int resultCode, Intent data);

}
