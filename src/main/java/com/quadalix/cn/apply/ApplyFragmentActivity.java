/*
 * Hosts a three-page pager of approval lists, where pages 0, 1 and 2 match the approval, apply and
 * copy tabs, plus a title filter menu and a create button. One inner listener receives tab clicks,
 * page swipes, menu picks and create requests. It keeps the page index and the filter model type,
 * and passes the filter to the pager adapter through onSift. updateUIData loads unread counts and
 * list data from the application's SQLite helper into the shared apply data and asks the adapter
 * to refresh; it runs at start-up and on every restart. A broadcast receiver is registered in init
 * and unregistered in onDestroy.
 */
package com.quadalix.cn.apply;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.MyFragmentActivity;
import com.quadalix.cn.apply.create.CreateApplyActivity;
import com.quadalix.cn.apply.data.ModelData;
import com.quadalix.menu.MenuSift;
import com.quadalix.menu.OnMenuSiftListener;
import com.quadalix.view.MyViewPager;
import com.daxian.riguankong.R;

import org.team.data.TeamApplication;

public class ApplyFragmentActivity extends MyFragmentActivity {
	
	public static final String Check_Detail_RowId = "row_id";
	
	public static final String Check_Detail_isOnlyCopy = "isApply";
	
	public static final int RequestCode_Create = 241;
	
	public static final int ResultCode_Create = 242;
	
	/**
	 * Maps a filter or create index to a model type, where index 0 gives -1, meaning no filter;
	 * entries must stay aligned with R.array.apply_title, which is indexed alongside it (e.g.
	 * index 2 gives type 400 and title[2]).
	 */
	private final int[] ModelType = {-1, 100, 400, 1000, 500, 1010}; 
	
	private ApplyFragmentReceiver receiver;
	
	private ApplyPagerAdapter pagerAdapter;
	
	private TextView apply_title,iApprovalText, iApplyText, iCopyText;
	
	private MyViewPager viewPager;
	
	private ImageView iApprovalNewFlag, iApprovalLine, iApplyNewFlag, 
	iApplyLine, iCopyNewFlag, iCopyLine;
	
	private MenuSift titleMenu;
	
	private ApplyCreate mApplyCreate;
	
	private String[] title;
	
	/**
	 * siftModelType starts at -1 (no filter); currItemIdx is the pager page, 0 to 2.
	 */
	private int siftModelType = -1,currItemIdx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		init();
	}

	@Override
	protected void onRestart() {
		updateUIData();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in init, so this assumes init has run and receiver is set.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A create screen that returns ResultCode_Create moves the pager to page 1 without
		// animation, so the apply tab is shown.
		if(requestCode == RequestCode_Create){
			if(resultCode == ResultCode_Create){
				currItemIdx = 1;
				viewPager.setCurrentItem(currItemIdx, false);
			}
		}
	}

	private void init(){
		
		apply_title = (TextView) findViewById(R.id.apply_title);
		TextView createTv = (TextView) findViewById(R.id.create_text);
		
		iApprovalText = (TextView) findViewById(R.id.apply_i_approval_text);
		iApprovalNewFlag = (ImageView) findViewById(R.id.apply_i_approval_new_flag);
		iApprovalLine = (ImageView) findViewById(R.id.apply_i_approval_line);
		
		FrameLayout iApplyLayout = (FrameLayout) findViewById(R.id.apply_i_apply_layout);
		iApplyText = (TextView) findViewById(R.id.apply_i_apply_text);
		iApplyNewFlag = (ImageView) findViewById(R.id.apply_i_apply_new_flag);
		iApplyLine = (ImageView) findViewById(R.id.apply_i_apply_line);
		
		iCopyText = (TextView) findViewById(R.id.apply_i_copy_text);
		iCopyNewFlag = (ImageView) findViewById(R.id.apply_i_copy_new_flag);
		iCopyLine = (ImageView) findViewById(R.id.apply_i_copy_line);
	
		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		ImageView dataView = (ImageView) findViewById(R.id.bg_image);
		
		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.apply_title_layout).setOnClickListener(listener);
		createTv.setOnClickListener(listener);
		findViewById(R.id.apply_i_approval_layout).setOnClickListener(listener);
		iApplyLayout.setOnClickListener(listener);
		findViewById(R.id.apply_i_copy_layout).setOnClickListener(listener);
		viewPager.setOnPageChangeListener(listener);
		
		receiver = new ApplyFragmentReceiver(this);
		IntentFilter filter = new IntentFilter();
		// The receiver is told about every broadcast with the JsonClient action while the activity
		// exists.
		filter.addAction("org.team.data.JsonClient.Action");
		registerReceiver(receiver, filter);
		
		// The adapter must be attached before updateUIData runs below, since that method calls
		// pagerAdapter.onNotifyDataChange.
		pagerAdapter = new ApplyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		
		title = getResources().getStringArray(R.array.apply_title);
		// Same fixed default title that the index-0 branch of OnSiftMenuSeletcted restores.
		showTitle("考勤审批");
		titleMenu = new MenuSift(this, findViewById(R.id.navigation_layout), dataView, 
				(ImageView)findViewById(R.id.title_arrow), title, listener, "titleMenu", null);
		
		mApplyCreate = new ApplyCreate(this, createTv, listener);
		viewPager.setCurrentItem(currItemIdx);
		updateUIData();
	}
	
	private void showTitle(String title){
		apply_title.setText(title);
	}
	
	/**
	 * Colours the chosen tab's text and underline with the 129cff colours and greys the other two;
	 * any index outside 0 to 2 leaves all tabs unchanged.
	 */
	private void showPage(int pageIdx){
		Resources res = getResources();
		if (pageIdx == 0) {
			iApprovalText.setTextColor(res.getColor(R.color.text_129cff));
			iApprovalLine.setBackgroundColor(res.getColor(R.color.item_line_129cff));
			
			iApplyText.setTextColor(res.getColor(R.color.text_989898));
			iApplyLine.setBackgroundColor(res.getColor(R.color.item_line_dce1e8));
			
			iCopyText.setTextColor(res.getColor(R.color.text_989898));
			iCopyLine.setBackgroundColor(res.getColor(R.color.item_line_dce1e8));
		}else if (pageIdx == 1) {
			iApprovalText.setTextColor(res.getColor(R.color.text_989898));
			iApprovalLine.setBackgroundColor(res.getColor(R.color.item_line_dce1e8));
			
			iApplyText.setTextColor(res.getColor(R.color.text_129cff));
			iApplyLine.setBackgroundColor(res.getColor(R.color.item_line_129cff));
			
			iCopyText.setTextColor(res.getColor(R.color.text_989898));
			iCopyLine.setBackgroundColor(res.getColor(R.color.item_line_dce1e8));
		}else if (pageIdx == 2) {
			iApprovalText.setTextColor(res.getColor(R.color.text_989898));
			iApprovalLine.setBackgroundColor(res.getColor(R.color.item_line_dce1e8));
			
			iApplyText.setTextColor(res.getColor(R.color.text_989898));
			iApplyLine.setBackgroundColor(res.getColor(R.color.item_line_dce1e8));
			
			iCopyText.setTextColor(res.getColor(R.color.text_129cff));
			iCopyLine.setBackgroundColor(res.getColor(R.color.item_line_129cff));
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the flag's space in the layout, so tab text does not shift
	 * when the flag toggles.
	 */
	private void showApprovalNewFlag(boolean isHasNew){
		int visibility = View.INVISIBLE;
		if (isHasNew) {
			visibility = View.VISIBLE;
		}
		iApprovalNewFlag.setVisibility(visibility);
	}

	private void showApplyNewFlag(boolean isHasNew){
		int visibility = View.INVISIBLE;
		if (isHasNew) {
			visibility = View.VISIBLE;
		}
		iApplyNewFlag.setVisibility(visibility);
	}
	
	private void showCopyNewFlag(boolean isHasNew){
		int visibility = View.INVISIBLE;
		if (isHasNew) {
			visibility = View.VISIBLE;
		}
		iCopyNewFlag.setVisibility(visibility);
	}
	
	protected void updateUIData(){
		TeamApplication ta = (TeamApplication)getApplication();
		int userId = ta.getUserInfo().getUserId();
		int teamId = ta.getUserInfo().getTeamId();
		// The counts come back in apply, approval, copy order, which is not the page order, hence
		// index 0 drives the apply flag.
		int[] nums = ta.getSQLiteHelper().queryApprovalNotRead(this, teamId, userId);
		showApplyNewFlag(nums[0] > 0);
		showApprovalNewFlag(nums[1] > 0);
		showCopyNewFlag(nums[2] > 0);
		
		// Fills the application's shared apply data in place; the adapter only sees the new rows
		// after the notify call that follows.
		ta.getSQLiteHelper().queryApprovalList(this, teamId, userId, ta.getApplyData());
		pagerAdapter.onNotifyDataChange();
	}
	
	/**
	 * Exposes the current filter to other code; -1 means no model filter.
	 */
	protected int getSiftModelType(){
		return siftModelType;
	}
	
	/**
	 * Single handler for every callback on this screen, so all paths update the same currItemIdx
	 * and siftModelType fields.
	 */
	private class MyListener implements View.OnClickListener, ViewPager.OnPageChangeListener,
	ModelSelectedListener, OnMenuSiftListener, ApplyCreate.OnCreateListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.apply_title_layout:
				titleMenu.showMenu();
				break;
			case R.id.create_text:
				mApplyCreate.onShowMenu();
				break;
			case R.id.apply_i_approval_layout:
				currItemIdx = 0;
				// Jumps without smooth scrolling; the pager then calls onPageSelected, which
				// recolours the tabs.
				viewPager.setCurrentItem(0, false);
				break;
			case R.id.apply_i_apply_layout:
				currItemIdx = 1;
				viewPager.setCurrentItem(1, false);
				break;
			case R.id.apply_i_copy_layout:
				currItemIdx = 2;
				viewPager.setCurrentItem(2, false);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currItemIdx and the tab colours in step when the user swipes instead of
			// tapping a tab.
			currItemIdx = position;
			showPage(position);
		}

		@Override
		public void onModelSelected(int type,ModelData data) {
			// Type 0 starts creation from the chosen model's id; type 1 applies that model as the
			// filter and shows its name as the title; any other type is ignored.
			if (type == 0) {
				Intent intent = new Intent(ApplyFragmentActivity.this, CreateApplyActivity.class);
				intent.putExtra("template_type", data.getModelId());
				startActivityForResult(intent, RequestCode_Create);
			}else if (type == 1) {
				siftModelType = data.getModelId();
				showTitle(data.getModelName());
				pagerAdapter.onSift(siftModelType);
			}
		}
		
		

		@Override
		public void OnSiftMenuOpen(String menuTag) {
		}

		@Override
		public void OnSiftMenuClose(String menuTag) {
		}

		@Override
		public void OnSiftMenuSeletcted(String menuTag, int index) {
			// Acts only for the menu created in init with the "titleMenu" tag. For example, index
			// 3 sets siftModelType to 1000 and the title to title[3], while index 0 clears the
			// filter to -1 and restores the default title.
			if (menuTag.equals("titleMenu")) {
				siftModelType = ModelType[index];
				if(index == 0){
					showTitle("考勤审批");
				}else{
					showTitle(title[index]);
				}
				pagerAdapter.onSift(siftModelType);
			}
		}

		@Override
		public void OnSiftMenuSearchSeletcted(String menuTag, int index) {
			
		}

		@Override
		public void onCreate(int index) {
			// The index is mapped through ModelType, e.g. index 1 opens the create screen with
			// template type 100; its result returns to onActivityResult under RequestCode_Create.
			Intent intent = new Intent(ApplyFragmentActivity.this, CreateApplyActivity.class);
			intent.putExtra("template_type", ModelType[index]);
			startActivityForResult(intent, RequestCode_Create);
		}
	}

}
