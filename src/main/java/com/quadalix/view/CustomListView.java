/*
 * A ListView whose padded header follows the finger. A drag from the top moves through PULL and
 * RELEASE, and a release past the head height starts onRefreshHeadView. The footer load starts
 * from a click or when scrolling stops at the end, unless the footer is locked, already loading, a
 * refresh is running, or onFootComplete says nothing is left. The owner calls onRefreshComplete
 * when either load ends.
 */
package com.quadalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.team.logic.PictureLogic;

/**
 * ListView with a pull-down head that asks for a refresh and a footer that asks for more rows
 * (on a click or when the scroll stops at it) unless it is locked.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Only REFRESHING holds the head fully open, and it blocks both drags and footer loads.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private LinearLayout mHead;
	private TextView mHeadText, mFootText;
	/**
	 * mStartY is -1 while no drag is being tracked.
	 */
	private int mHeadHeight, mState, mStartY = -1;
	private boolean mFooterLock, mFootLoading;
	private OnRefreshListner mListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadHeight = new PictureLogic().dip2px(context, 50);
		mHead = new LinearLayout(context);
		mHeadText = new TextView(context);
		mHeadText.setGravity(Gravity.CENTER);
		mHead.addView(mHeadText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeadHeight));
		addHeaderView(mHead, null, false);
		mFootText = new TextView(context);
		mFootText.setGravity(Gravity.CENTER);
		mFootText.setHeight(mHeadHeight);
		mFootText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFoot();
			}
		});
		addFooterView(mFootText, null, false);
		setOnScrollListener(this);
		// Starts hidden: DONE with pull 0 gives a top padding of minus the head height.
		onSetHead(DONE, 0);
		setFooterLock(false);
	}

	public void setOnRefreshListner(OnRefreshListner listener) {
		mListener = listener;
	}

	/** Locked: nothing more to load, the footer says so and asks for nothing. */
	public void setFooterLock(boolean lock) {
		mFooterLock = lock;
		mFootLoading = false;
		mFootText.setText(lock ? "没有更多了" : "加载更多");
	}

	/** Shows the head refreshing and tells the listener (see OnRefreshListner.onHeadLoading). */
	public void onRefreshHeadView(boolean isLoad) {
		onSetHead(REFRESHING, 0);
		setSelection(0);
		if (mListener != null) {
			mListener.onHeadLoading(isLoad);
		}
	}

	/** Ends a head refresh or footer load. */
	public void onRefreshComplete() {
		onSetHead(DONE, 0);
		// Re-applies the current lock only to clear mFootLoading and restore the footer text.
		setFooterLock(mFooterLock);
	}

	private void onSetHead(int state, int pull) {
		mState = state;
		// Top padding is pull minus the head height. With a 100 px head, a pull of 40 shows 40 px
		// (padding -60), and REFRESHING shows it all (padding 0).
		mHead.setPadding(0, (state == REFRESHING ? mHeadHeight : pull) - mHeadHeight, 0, 0);
		mHeadText.setText(state == RELEASE ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
	}

	private void onFoot() {
		if (!mFooterLock && !mFootLoading && mState != REFRESHING && mListener != null && !mListener.onFootComplete()) {
			mFootLoading = true;
			mFootText.setText("正在加载...");
			mListener.onFootLoading();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag is tracked only when the head row is first; otherwise mStartY stays -1 until
			// a move finds the list at its top.
			mStartY = getFirstVisiblePosition() == 0 ? (int) ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = (int) ev.getY();
			}
			if (mStartY >= 0 && mState != REFRESHING) {
				// Halved, so the head moves at half the finger speed: a 150 px drag gives a pull
				// of 75.
				int pull = ((int) ev.getY() - mStartY) / 2;
				if (pull > 0) {
					onSetHead(pull > mHeadHeight ? RELEASE : PULL, pull);
				} else if (mState != DONE) {
					onSetHead(DONE, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing in RELEASE refreshes with isLoad true; a shorter pull just hides the head.
			if (mState == RELEASE) {
				onRefreshHeadView(true);
			} else if (mState == PULL) {
				onSetHead(DONE, 0);
			}
			mStartY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when the footer row is visible.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			onFoot();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
