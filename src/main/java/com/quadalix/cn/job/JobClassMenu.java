/*
 * Shows a bottom popup listing the job classes held by the application's JobClassData, and reports
 * the chosen one. onShowMenu records a caller tag, opens the popup and dims the activity window to
 * half alpha. Closing by cancel or by outside touch restores full alpha through the dismiss
 * listener. A tap stores the class id, which the adapter uses to mark that row on later openings.
 * The tap also passes the tag, id and name to the listener, so one menu can serve several callers.
 */
package com.quadalix.cn.job;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daxian.riguankong.R;

import org.team.data.TeamApplication;
import org.team.logic.PictureLogic;

public class JobClassMenu {
	
	/**
	 * Last picked class id, starting at 0 and kept across openings so the adapter can mark it.
	 */
	private int class_id = 0;
	private Activity mActivity;
	private TeamApplication mApp;
	private OnJobClassListener mListener;
	private View mView;
	private PopupWindow popupWindow;
	private ListView datalv;
	private JobClassAdapter mAdapter;
	private String tag;

	public JobClassMenu(Activity activity,OnJobClassListener listener) {
		this.mActivity = activity;
		this.mListener = listener;
		mApp = (TeamApplication) mActivity.getApplication();
		initView();
	}

	private void initView() {
		mView = View.inflate(mActivity, R.layout.menu_job_class, null);
		datalv = (ListView) mView.findViewById(R.id.data_list);
		// A transparent selector hides the default row highlight; the check image marks the choice
		// instead.
		datalv.setSelector(new ColorDrawable(0));
		onSetListHight();
		JobClassListener listener = new JobClassListener();
		mView.findViewById(R.id.cancel_text).setOnClickListener(listener);
		datalv.setOnItemClickListener(listener);
		mAdapter = new JobClassAdapter();
		datalv.setAdapter(mAdapter);
		popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);

		// A background drawable is set together with outside touch so that taps outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setContentView(mView);
		popupWindow.setOnDismissListener(listener);
	}

	public void onShowMenu(String tag) {
		this.tag = tag;
		// Focus lets the popup take touch and key events, and update applies the change before the
		// popup is shown.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
		setAlpha(0.5f);
	}
	
	protected void onNotifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onSetListHight(){
		// Fixes the list height to four 30dp rows converted to pixels, so longer class lists
		// scroll inside the popup. The cast requires the list to sit in a LinearLayout.
		LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) datalv.getLayoutParams();
		PictureLogic plogic =  new PictureLogic();
		int height = plogic.dip2px(mApp, 30) * 4;
		params.height = height;
		datalv.setLayoutParams(params);
	}

	//销毁pop
	private void onDismissMenu() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// Alpha is restored here as well as in onDismiss, so the cancel path also clears the
		// dimming.
		setAlpha(1.0f);
	}
	
	//设置后面半透明
	private void setAlpha(float alpha) {
		// The alpha applies to the whole activity window, so 0.5 dims everything behind the popup.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = alpha;
		mActivity.getWindow().setAttributes(lp);
	}
	
	class JobClassAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Rows are read straight from the shared class list, so onNotifyDataSetChanged must
			// follow any change to that list.
			return mApp.getJobClassData().getJobClassListSize();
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
			ViewHolder holder;
			// Row views are reused through the ViewHolder tag, so both visibility states of the
			// check image must be set each time.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(mActivity, R.layout.list_job_class_item, null);
				holder.item_text = (TextView) view.findViewById(R.id.item_text);
				holder.item_select_image = (ImageView) view.findViewById(R.id.item_select_image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			int cid = mApp.getJobClassData().getJobClassListItem(position);
			JobClassItem item = mApp.getJobClassData().getJobClassMap(cid);
			holder.item_text.setText(item.getClass_name());
			if(class_id == cid){
				holder.item_select_image.setVisibility(View.VISIBLE);
			}else{
				holder.item_select_image.setVisibility(View.GONE);
			}
			
			return view;
		}
		
		class ViewHolder {
			TextView item_text;
			ImageView item_select_image;
		}

		
	}
	
	class JobClassListener implements View.OnClickListener, PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_text:
				onDismissMenu();
				break;
			default:
				break;
			}
		}

		@Override
		public void onDismiss() {
			setAlpha(1.0f);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The menu closes before the pick is reported. class_id is looked up by row position
			// in the current class list.
			onDismissMenu();
			class_id = mApp.getJobClassData().getJobClassListItem(position);
			JobClassItem item = mApp.getJobClassData().getJobClassMap(class_id);
			if(mListener != null){
				mListener.onJobClass(tag,class_id, item.getClass_name());
			}
		}

		
	}
	
	public interface OnJobClassListener{
		
		void onJobClass(String tag,int class_id,String className);
	}
	
}
