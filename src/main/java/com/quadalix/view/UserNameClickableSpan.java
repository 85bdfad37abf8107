/*
 * A span for a user named in a reply. getClickStr gives the text to insert, and the span colours
 * that text and swallows clicks on it.
 */
package com.quadalix.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.daxian.riguankong.R;
import com.quadalix.imageloader.UserItem;

/** "@name" of a user named in a reply, drawn in the link colour without underline. */
public class UserNameClickableSpan extends ClickableSpan {

	private Context mContext;
	private UserItem mItem;

	public UserNameClickableSpan(Context context, UserItem item) {
		mContext = context;
		mItem = item;
	}

	public String getClickStr() {
		// Puts a space and @ before the name: the name abc gives " @abc".
		return " @" + mItem.getUserName();
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mContext.getResources().getColor(R.color.text_129cff));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		// The name is only highlighted; the span keeps the click from reaching the row.
	}
}
