/*
 * List tab that shows one kind of apply row; the kind comes from the KIND argument that
 * ApplyPagerAdapter sets. onUpdate copies that kind's rows from the application's ApplyData into
 * mRows, keeping only the activity's selected template type, and RowAdapter draws only from mRows.
 * Tapping an unread row writes the read flag through SQLiteHelper and calls the activity's
 * updateUIData.
 */
package com.quadalix.cn.apply;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.apply.data.ApplyData.ApplyItem;
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.data.ModelData;
import com.daxian.riguankong.R;

import java.util.ArrayList;

import org.team.data.TeamApplication;
import org.team.logic.DateLogic;

/**
 * One tab of ApplyFragmentActivity: the rows of one kind, filtered by the activity's template
 * filter. Opening an unread row marks it read.
 */
public class ApplyListFragment extends ListFragment {

	static final String KIND = "kind";

	private ArrayList<ApplyItem> mRows = new ArrayList<ApplyItem>();

	private RowAdapter mAdapter;

	private DateLogic mDateLogic;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDateLogic = new DateLogic(getActivity());
		setEmptyText("暂无记录");
		mAdapter = new RowAdapter();
		setListAdapter(mAdapter);
		onUpdate();
	}

	void onUpdate() {
		// The pager can call this before onActivityCreated has made the adapter. The first real
		// fill happens at the end of onActivityCreated.
		if (mAdapter == null) {
			return;
		}
		ApplyFragmentActivity activity = (ApplyFragmentActivity) getActivity();
		int sift = activity.getSiftModelType();
		mRows.clear();
		for (ApplyItem item : ((TeamApplication) activity.getApplication()).getApplyData()
				.getList(getArguments().getInt(KIND))) {
			// A sift of -1 means no filter; for example, sift 3 keeps only rows whose mType is 3.
			if (sift == -1 || item.mType == sift) {
				mRows.add(item);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ApplyItem item = mRows.get(position);
		// Tapping an already-read row does nothing.
		if (item.mIsRead == 0) {
			ApplyFragmentActivity activity = (ApplyFragmentActivity) getActivity();
			((TeamApplication) activity.getApplication()).getSQLiteHelper().updateApplyRead(activity, item.mRowId);
			activity.updateUIData();
		}
	}

	private class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are fully refilled below, including the new-flag visibility.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_apply_list, null);
			}
			ApplyItem item = mRows.get(position);
			// An unknown template type gives an empty name, so the title becomes the applicant
			// name followed directly by 的申请. mStatus indexes R.array.apply_status directly, and
			// times are in seconds, so they are scaled to milliseconds for the formatter.
			ModelData model = ApplyModel.getIntence().getModelData(item.mType);
			((TextView) convertView.findViewById(R.id.apply_item_title)).setText(item.mApplicantName + "的"
					+ (model == null ? "" : model.getModelName()) + "申请");
			((TextView) convertView.findViewById(R.id.apply_item_status))
					.setText(getResources().getStringArray(R.array.apply_status)[item.mStatus]);
			((TextView) convertView.findViewById(R.id.apply_item_time)).setText(
					mDateLogic.getDate(item.mStartTime * 1000L, "yyyy-MM-dd HH:mm") + " 至 "
					+ mDateLogic.getDate(item.mEndTime * 1000L, "yyyy-MM-dd HH:mm"));
			((TextView) convertView.findViewById(R.id.apply_item_reason)).setText(item.mReason);
			// INVISIBLE rather than GONE keeps the flag's space, so the row layout does not shift
			// between read and unread.
			convertView.findViewById(R.id.apply_item_new_flag)
					.setVisibility(item.mIsRead == 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
