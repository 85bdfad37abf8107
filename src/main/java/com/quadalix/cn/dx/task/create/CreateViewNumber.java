/*
 * Renders a numeric input field and limits its text to a decimal with at most two fraction digits
 * and a value no higher than 99999999.99. A TextWatcher corrects each edit in place and keeps the
 * last accepted text in numberStr for rollback. When values are collected, getDxTaskFieldItem
 * parses the text and stores it without trailing zeros, or as an empty string when it does not
 * parse.
 */
package com.quadalix.cn.dx.task.create;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.dx.task.DxTaskFieldItem;
import com.quadalix.cn.dx.task.FieldItem;
import com.daxian.riguankong.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Locale;

public class CreateViewNumber implements CreateView {

	private TextView item_title_text;
	private EditText item_value_edit;

	private ImageView item_line_left_image; 
	private ImageView item_line_image;

	private FieldItem item;
	private DxTaskFieldItem mItem;

	/**
	 * Drops trailing zeros and uses a dot separator in any locale: 5.0 becomes "5", 12.30 becomes
	 * "12.3", and 0.5 stays "0.5".
	 */
	private Format mFormat = new DecimalFormat("#0.##", DecimalFormatSymbols.getInstance(Locale.US));
	private final double maxValue = 99999999.99;
	/**
	 * Last text the watcher accepted. Edits that fail to parse or exceed maxValue are replaced
	 * with it.
	 */
	private String numberStr;

	public CreateViewNumber(Context mContext, LinearLayout container, FieldItem item,
			DxTaskFieldItem itemF, boolean is_bottom) {
		this.item = item;
		if (itemF == null) {
			this.mItem = new DxTaskFieldItem();
			mItem.setFid(item.getFid());
		} else {
			this.mItem = itemF;
		}
		View view = View.inflate(mContext, R.layout.include_create_number, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(view, params);

		item_title_text = (TextView) view.findViewById(R.id.item_title_text);
		item_value_edit = (EditText) view.findViewById(R.id.item_value_edit);

		item_line_left_image = (ImageView) view.findViewById(R.id.item_line_left_image);
		item_line_image = (ImageView) view.findViewById(R.id.item_line_image);

		if (is_bottom) {
			item_line_image.setVisibility(View.VISIBLE);
			item_line_left_image.setVisibility(View.GONE);
		} else {
			item_line_image.setVisibility(View.GONE);
			item_line_left_image.setVisibility(View.VISIBLE);
		}

		item_title_text.setText(item.getFname());
		item_value_edit.setHint(item.getDefault_text());

		ViewNumberListener listener = new ViewNumberListener();
		item_value_edit.addTextChangedListener(listener);

		// Set after the watcher is attached, so a stored value runs through the checks and seeds
		// numberStr.
		item_value_edit.setText(mItem.getFvalue());

	}

	class ViewNumberListener implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Keeps at most two decimals and reverts input above maxValue
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = s.toString();
			if (TextUtils.isEmpty(str.trim())) {
				numberStr = str;
				return;
			}
			if (str.equals(".")) {
				// A lone dot is rewritten to "0.". The nested watcher call fired by setText stores
				// "0." as the accepted text.
				setTextAndPosition("0.");
			} else if (str.startsWith("0") && !str.startsWith("0.") && str.length() > 1) {
				// Removes one leading zero ahead of a digit, so "07" becomes "7"; "0.7" is left
				// unchanged.
				str = str.substring(1, str.length());
				setTextAndPosition(str);
			} else {
				int index = str.indexOf(".");
				// Truncates after two decimals. For "3.141" the dot is at 1, and 1 + 3 = 4 < 5, so
				// the text becomes "3.14".
				if (index != -1 && index + 1 + 2 < str.length()) {
					str = str.substring(0, index + 1 + 2);
					setTextAndPosition(str);
				} else {
					if (TextUtils.isEmpty(str)) {
						numberStr = str;
					} else {
						try {
							double value = Double.valueOf(str);
							// For example, 100000000 exceeds maxValue, so the text before that
							// keystroke comes back.
							if (value > maxValue) {
								setTextAndPosition(numberStr);
							} else {
								numberStr = str;
							}
						} catch (NumberFormatException e) {
							// Unparseable text such as "2.5." is also rolled back to the previous
							// accepted text.
							setTextAndPosition(numberStr);
						}
					}
				}
			}
		}

		public void afterTextChanged(Editable s) {

		}

	}

	private void setTextAndPosition(String string) {
		item_value_edit.setText(string);
		// Moves the cursor to the end of the new text so typing continues after it.
		int index = item_value_edit.getText().length();
		item_value_edit.setSelection(index);
	}

	@Override
	public boolean isCreateNeed() {

		// A required field fails only when its trimmed text is empty; an optional field always
		// passes.
		if (item.getIs_need() == 1) {
			String value = item_value_edit.getText().toString().trim();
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
		String number = item_value_edit.getText().toString().trim();
		try {
			// Double.valueOf throws on empty text too, so a blank field is saved as an empty
			// string.
			double num = Double.valueOf(number);
			mItem.setFvalue(mFormat.format(num));
		} catch (NumberFormatException e) {
			mItem.setFvalue("");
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

}
