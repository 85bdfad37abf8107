/*
 * Shows a pull-to-refresh list of daily jobs with three filters: title or user, job type, and
 * date. init() finds the views and creates the logic object first, because both MenuSift menus are
 * built from the title, user and type lists it returns. It then creates the date menu and the
 * adapter, asks the logic to load data and turns on the list's head refresh. One inner listener
 * receives clicks, refresh events, menu choices and date picks, and passes each to the logic. The
 * logic updates the screen through the protected onXxx methods: list refresh state, footer lock,
 * adapter notification and header texts.
 */
package com.quadalix.cn.job;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.menu.MenuSift;
import com.quadalix.menu.OnMenuSiftListener;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;
import com.daxian.riguankong.R;

public class DailyJobControlActivity extends MyActivity {

	private TextView title_text,jop_type_text,jop_date_text;
	
	private ImageView jop_type_image;
	
	private CustomListView data_list;
	
	private MenuSift titleMenu,typeMenu;
	
	private JobDateMenu mJobDateMenu;
	
	private DailyJobControlAdapter mAdapter;
	
	private DailyJobControlLogic mLogic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jop_control);
		init();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed to the logic after the superclass has handled them, so the logic can
		// act on whatever screen it started.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	 
	 
	@Override
	protected void onDestroy() { 
		// Receivers are unregistered before super.onDestroy(). This relies on mLogic having been
		// created in init() during onCreate.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}



	private void init(){
		title_text = (TextView) findViewById(R.id.title_text);
		jop_type_text = (TextView) findViewById(R.id.jop_type_text);
		jop_type_image = (ImageView) findViewById(R.id.jop_type_image);
		jop_date_text = (TextView) findViewById(R.id.jop_date_text);
		
		data_list = (CustomListView) findViewById(R.id.data_list);
		// ColorDrawable(0) is a fully transparent selector, so pressed rows get no highlight.
		data_list.setSelector(new ColorDrawable(0));
		
		RelativeLayout title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		LinearLayout top_layout = (LinearLayout) findViewById(R.id.top_layout);
		ImageView bg_image = (ImageView) findViewById(R.id.bg_image);
		
		DailyJobControlListener listener = new DailyJobControlListener();
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.menu_image).setOnClickListener(listener);
		
		findViewById(R.id.job_title_layout).setOnClickListener(listener);
		findViewById(R.id.jop_type_layout).setOnClickListener(listener);
		findViewById(R.id.jop_date_layout).setOnClickListener(listener);
		
		data_list.setOnRefreshListner(listener);
		// The footer starts unlocked; the logic can change this later through onSetFooterLock.
		data_list.setFooterLock(false);
		
		
		mLogic = new DailyJobControlLogic(this);
		
		
		// The tag strings "titleMenu" and "typeMenu" must match the ones OnSiftMenuSeletcted
		// compares against. Only the title menu receives the user list, which gives it search
		// selections; the type menu gets null.
		titleMenu = new MenuSift(this,title_layout, bg_image, (ImageView) findViewById(R.id.title_type_image) 
				, mLogic.getTitle(), listener, "titleMenu",mLogic.getUser());
		
		typeMenu = new MenuSift(this,top_layout, bg_image, jop_type_image
				, mLogic.getType(), listener, "typeMenu",null);
		
		mJobDateMenu = new JobDateMenu(this,listener);
		
		// The adapter reads job ids and job data from the same logic object, so both share one
		// data source.
		mAdapter = new DailyJobControlAdapter(this,mLogic,data_list);
		data_list.setAdapter(mAdapter);
		
		// Loading starts only after the adapter is attached, and the head view is then shown as
		// refreshing.
		mLogic.onInitData();
		data_list.onRefreshHeadView(true);

	}
	
	

	 


	protected void onRefreshComplete() {
		data_list.onRefreshComplete();
	}
	
	
	protected void onRefreshHeadView() {
		data_list.onRefreshHeadView(false);
	}


	protected void onSetFooterLock(boolean mFooterLock) {
		data_list.setFooterLock(mFooterLock);
	}
	
	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onShowTitle(String title) {
		title_text.setText(title);
	}

	protected void onShowType(String type) {
		jop_type_text.setText(type);
	}
	protected void onShowDate(String date) {
		jop_date_text.setText(date);
	}

 
	/**
	 * Replaces the type menu's entries when the logic delivers a new list of class names.
	 */
	protected void onClassUpdated(String[] classNames) {
		typeMenu.updateText(classNames);
	}

	
	
	/**
	 * One object implements every callback the screen needs, so all user actions reach mLogic
	 * through here.
	 */
	class DailyJobControlListener implements View.OnClickListener,OnRefreshListner,OnMenuSiftListener ,JobDateMenu.OnDateListener{


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case  R.id.back_image:
				finish();
				break;
				
			case R.id.menu_image:
				mLogic.onGotCreateJob();
				break;
				
				
			case R.id.job_title_layout:
				// Each menu opens with the index the logic currently holds for that filter.
				titleMenu.showMenu(mLogic.getTitle_index());
				break;
			case R.id.jop_type_layout:
				typeMenu.showMenu(mLogic.getJop_type());
				break;
			case R.id.jop_date_layout:
				mJobDateMenu.onShowMenu("");
				break;
				
			default:
				break;
			}
		}
		
		

		@Override
		public void onHeadLoading(boolean isExistList) {
			// A head refresh reaches the logic only when the list reports isExistList as true;
			// otherwise it is ignored.
			if (isExistList) {
				mLogic.onHeadLoading();
			}

		}

		// 底部刷新
		@Override
		public boolean onFootComplete() {

			return false;
		}

		@Override
		public void onFootLoading() { 
			mLogic.onFootLoading();
		}
		 
		
		@Override
		public void OnSiftMenuOpen(String menuTag) {
			
		}

		@Override
		public void OnSiftMenuClose(String menuTag) { 
		} 		 
		
		
		
		@Override
		public void OnSiftMenuSeletcted(String menuTag, int position) {
			// Menu choices are routed by the construction-time tag. A title choice filters by
			// title, a type choice by type, and any other tag is ignored.
			if (menuTag.equals("titleMenu")) {
				mLogic.onSiftTitle(position);
			} else if (menuTag.equals("typeMenu")) {
				mLogic.onSiftType(position);
			}
		}

		@Override
		public void OnSiftMenuSearchSeletcted(String menuTag, int position) {
			// Search results exist only in the title menu, where the chosen position selects a
			// user filter.
			if (menuTag.equals("titleMenu")) {
				mLogic.onSiftUser(position);
			}
		}



		@Override
		public void onDate(String tag, int Year, int Month, int Day) {
			// The date tag is ignored, since this screen has a single date menu.
			mLogic.onDateSelected(Year, Month, Day);
		}

		
	}
	
	

	






 


}
