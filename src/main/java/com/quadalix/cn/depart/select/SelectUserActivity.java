/*
 * Shows a list of ids, with a name per row and a tick on chosen rows, backed by the shared
 * DepartData through mApp. Subclasses supply the extra key, the ids and the names through the
 * onGet methods, which onCreate calls after mApp is set. Depending on isSelect, the tap listener
 * either replaces the pick and reports it, or toggles it.
 */
package com.quadalix.cn.depart.select;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.daxian.riguankong.R;

import java.util.ArrayList;

import org.team.data.TeamApplication;

/**
 * Staff picker. When isSelect() is true a tap picks one user through onSelect; otherwise taps
 * toggle ticks in mSelectList and the save button calls onSave. The current pick comes in the
 * int extra "Staff_Id".
 */
public abstract class SelectUserActivity extends MyActivity {

	protected TeamApplication mApp;
	/**
	 * Ids shown ticked; protected so subclasses can read the choice in onSave.
	 */
	protected ArrayList<Integer> mSelectList = new ArrayList<Integer>();
	private ArrayList<Integer> mList = new ArrayList<Integer>();
	private TextView title_text, save_text;
	private SelectAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depart_select);
		mApp = (TeamApplication) getApplication();
		title_text = (TextView) findViewById(R.id.title_text);
		save_text = (TextView) findViewById(R.id.save_text);
		// Only a positive id is preselected; 0, the default when the extra is absent, means
		// nothing is picked.
		int id = getIntent().getIntExtra(onGetExtraKey(), 0);
		if (id > 0) {
			mSelectList.add(id);
		}
		// Copied into mList, so the adapter owns the rows it counts.
		mList.addAll(onGetList());
		ListView data_list = (ListView) findViewById(R.id.data_list);
		// A transparent selector, so the tick image alone marks chosen rows.
		data_list.setSelector(new ColorDrawable(0));
		mAdapter = new SelectAdapter();
		data_list.setAdapter(mAdapter);
		data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				Integer id = mList.get(position);
				if (isSelect()) {
					mSelectList.clear();
					mSelectList.add(id);
					mAdapter.notifyDataSetChanged();
					onSelect(id);
				} else {
					// id is an Integer, so remove(Object) drops it by value and returns false when
					// it was not ticked, in which case it is added; an int here would remove by
					// position instead.
					if (!mSelectList.remove(id)) {
						mSelectList.add(id);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSave();
			}
		});
	}

	/**
	 * Must be called only after onCreate has found save_text.
	 */
	protected void onShowSave(boolean show) {
		save_text.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected void onShowTitle(String title) {
		title_text.setText(title);
	}

	protected String onGetExtraKey() {
		return "Staff_Id";
	}

	protected ArrayList<Integer> onGetList() {
		return mApp.getDepartData().getStaffList();
	}

	protected String onGetName(int id) {
		return mApp.getDepartData().getStaffMap(id).getUserName();
	}

	public abstract void onSelect(int id);

	public abstract void onSave();

	public abstract boolean isSelect();

	class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled, so the tick visibility is set on every call and not only on
			// inflate.
			if (view == null) {
				view = View.inflate(SelectUserActivity.this, R.layout.list_job_class_item, null);
			}
			int id = mList.get(position);
			((TextView) view.findViewById(R.id.item_text)).setText(onGetName(id));
			view.findViewById(R.id.item_select_image).setVisibility(mSelectList.contains(id) ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
