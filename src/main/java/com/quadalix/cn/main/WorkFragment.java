/*
 * Builds the work page view and leaves all behaviour to WorkLogic. Sign panel clicks and grid taps
 * go to mLogic, and mLogic calls back onSetSignIn, onSetSignOut and onNotifyDataSetChanged to
 * update the views. A receiver registered in onCreateView and unregistered in onDestroyView
 * listens for JsonClient replies. Type 520 stores today's sign info through SignJsonManager and
 * redraws the panel, and type 1007 rebuilds the grid items. The adapter reads mLogic.getWorkList()
 * on every call, so it shows the current list once it is notified.
 */
package com.quadalix.cn.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.sign.SignJsonManager;
import com.quadalix.view.MyGridView;
import com.daxian.riguankong.R;

import org.team.data.TeamApplication;

/** The work page: today's sign panel and the work grid. */
public class WorkFragment extends Fragment {

	private WorkLogic mLogic;
	private TextView sign_in_time_text, sign_out_time_text;
	private WorkAdapter mAdapter;
	private WorkReceiver mReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_work, container, false);
		sign_in_time_text = (TextView) view.findViewById(R.id.sign_in_time_text);
		sign_out_time_text = (TextView) view.findViewById(R.id.sign_out_time_text);
		((TextView) view.findViewById(R.id.title_text)).setText(R.string.login_work_title);

		WorkListener listener = new WorkListener();
		view.findViewById(R.id.sign_title_text).setOnClickListener(listener);
		view.findViewById(R.id.sign_in_text).setOnClickListener(listener);
		view.findViewById(R.id.sign_out_text).setOnClickListener(listener);

		mLogic = new WorkLogic(this);
		mAdapter = new WorkAdapter();
		MyGridView grid_layout = (MyGridView) view.findViewById(R.id.grid_layout);
		// A fully transparent selector, so tapped cells show no highlight.
		grid_layout.setSelector(new ColorDrawable(0));
		grid_layout.setAdapter(mAdapter);
		grid_layout.setOnItemClickListener(listener);

		mReceiver = new WorkReceiver();
		// The receiver is tied to the view's lifetime: it is registered here and removed in
		// onDestroyView, so its callbacks run only while the views and mLogic exist.
		getActivity().registerReceiver(mReceiver, new IntentFilter("org.team.data.JsonClient.Action"));
		mLogic.onInitData();
		mLogic.onShowSign();
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of activities started from this fragment are passed unchanged to mLogic after
		// the default handling.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * When isSigned is false the sign_not_text string is shown and time is ignored; onSetSignOut
	 * does the same for the sign-out line.
	 */
	protected void onSetSignIn(boolean isSigned, String time) {
		sign_in_time_text.setText(isSigned ? time : getString(R.string.sign_not_text));
	}

	protected void onSetSignOut(boolean isSigned, String time) {
		sign_out_time_text.setText(isSigned ? time : getString(R.string.sign_not_text));
	}

	/**
	 * A single listener object for the three sign panel views and the grid; each id maps to one
	 * mLogic call.
	 */
	class WorkListener implements OnClickListener, OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sign_title_text:
				mLogic.onGotSign();
				break;
			case R.id.sign_in_text:
				mLogic.onSignInClock();
				break;
			case R.id.sign_out_text:
				mLogic.onSignOutClock();
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the position is passed on; mLogic finds the item in its own work list.
			mLogic.onItemClick(position);
		}
	}

	class WorkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("org.team.data.JsonClient.type", 0);
			if (type == 520) {
				// getActivity() is not null here, because the receiver is registered only while
				// the view exists. The reply is stored first, so onShowSign reads the new data.
				new SignJsonManager((TeamApplication) getActivity().getApplication()).onRevTodaySignedInfo(intent.getStringExtra("org.team.data.JsonClient.json"));
				mLogic.onShowSign();
			} else if (type == 1007) {
				// The sign manager item needs the team data, which comes after the grid is built.
				mLogic.onInitItem();
			}
		}
	}

	class WorkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and items always come from mLogic.getWorkList(), so the adapter keeps no copy
			// and changes show after notifyDataSetChanged.
			return mLogic.getWorkList().size();
		}

		@Override
		public Object getItem(int position) {
			return mLogic.getWorkList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused and both its text and image are set every time, so it
			// never shows the previous item's content.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.fragment_work_griditem, null);
			}
			WorkItem item = mLogic.getWorkList().get(position);
			((TextView) convertView.findViewById(R.id.item_text)).setText(item.getText());
			((ImageView) convertView.findViewById(R.id.item_img)).setImageResource(item.getDrawable());
			return convertView;
		}
	}
}
