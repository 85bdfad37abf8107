/*
 * After each size change that leaves a positive text width, posts that width to the callback. The
 * callback can then call createWorkingLayout to lay text out as this view would and count its
 * lines before showing it.
 */
package com.quadalix.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that reports its text width once laid out, so line counts can be measured with
 * createWorkingLayout before the text is shown.
 */
public class MyTextView extends TextView {

	public interface CalculateLineCountCallBack {
		void onLineCountCallBack(MyTextView mTextview, int Width);
	}

	private CalculateLineCountCallBack mCallBack;

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCalculateLineCountCallBack(CalculateLineCountCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Padding is removed so the width is the text area: a 300 px view with 16 px padding on
		// each side reports 268.
		final int width = w - getPaddingLeft() - getPaddingRight();
		if (mCallBack != null && width > 0) {
			// Posted so the callback may change the adapter outside this layout pass
			post(new Runnable() {
				@Override
				public void run() {
					mCallBack.onLineCountCallBack(MyTextView.this, width);
				}
			});
		}
	}

	/** Lays the text out as this view would at the given text width. */
	public Layout createWorkingLayout(CharSequence text, int width) {
		// Uses this view's paint, line spacing and font padding, so the line breaks match what the
		// view would draw.
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
	}
}
