/*
 * Binds a task detail screen to a ListView: row 0 shows the task's template fields, and every
 * later row shows one reply. The header row builds one InfoView per displayable field on its first
 * bind, keeps them in mInfoViewList, and only refreshes them afterwards; onNotifyInfoSetChanged
 * pushes fresh field data into them. Reply rows show author avatar and name, text with appended
 * user mentions folded at five lines, a picture or picture grid, attached files, time and
 * location. Reply text is only sized once MyTextView has called back with a value stored in
 * textWidth. Clicks go back to DxTaskInfoLogic through two listener classes.
 */
package com.quadalix.cn.dx.task.info;

import android.graphics.Bitmap;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.dx.task.DxTaskFieldItem;
import com.quadalix.cn.dx.task.FieldData;
import com.quadalix.cn.dx.task.FieldItem;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.imageloader.UserItem;
import com.quadalix.view.MyTextView;
import com.quadalix.view.UserNameClickableSpan;
import com.daxian.riguankong.R;

import java.util.ArrayList;

import org.team.data.TeamApplication;
import org.team.logic.DateLogic;
import org.team.logic.FileLogic;
import org.team.logic.PictureLogic;

public class DxTaskInfoAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack{

	/**
	 * Row 0 is the only info_type row; each other position is a reply_type row. type_count must
	 * match these two values so recycled views never cross layouts.
	 */
	private static final int info_type = 0;
	private static final int reply_type = 1;
	private static final int type_count = 2;
	
	
	private DxTaskInfoLogic mLogic;
	private DxTaskInfoActivity mActivity;
	private ListView data_list;
	private TeamApplication mApp;
	private TaskInfoListener listener;
	private PictureLogic mPictureLogic;
	private FileLogic mFileLogic;
	private DateLogic mDateLogic;
	/**
	 * Filled once by onShowTaskInfo and reused on later binds; an empty list is what triggers
	 * building the views.
	 */
	private ArrayList<InfoView> mInfoViewList;
	/**
	 * Whether the header's field container is expanded; flipped by the info_open_image click.
	 */
	private boolean isOpen;
	/**
	 * Stays 0 until onLineCountCallBack supplies a positive value; onShowContent skips laying out
	 * reply text until then.
	 */
	private int textWidth;
	
	
	public DxTaskInfoAdapter(DxTaskInfoActivity mActivity, DxTaskInfoLogic mLogic,ListView data_list) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		this.data_list = data_list;
		mApp = (TeamApplication)mActivity.getApplication();
		listener = new TaskInfoListener();
		mPictureLogic = new PictureLogic();
		mFileLogic = new FileLogic();
		mDateLogic = new DateLogic(mApp);
		mInfoViewList = new ArrayList<InfoView>();
	}

	@Override
	public void onLineCountCallBack(MyTextView textView, int line_count) {
		if(textWidth <= 0){
			textWidth = line_count;
			notifyDataSetChanged();
		}
	}

	/**
	 * Looks up each InfoView's current DxTaskFieldItem by its field id and hands it over before
	 * rebinding, so the views keep their identity but show new values.
	 */
	public void onNotifyInfoSetChanged(){
		for(int i = 0; i < mInfoViewList.size(); i++){
			InfoView mInfoView = mInfoViewList.get(i);
			DxTaskFieldItem mItem = this.mLogic.getDxTaskItem().getFieldMap(mInfoView.getFieldItem().getFid());
			mInfoView.onNotifyDxTaskFieldItem(mItem);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The extra row is the task info header, so an empty reply list still yields one row.
		return mLogic.getReplyList().size() + 1;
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
	public int getItemViewType(int position) {
		int type = reply_type;
		switch (position) {
		case 0:
			type = info_type;
			break;

		default:
			break;
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return type_count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int ViewType = getItemViewType(position);
		if (convertView == null) {
			
			holder = new ViewHolder();
			
			switch (ViewType) {
			case info_type:
				convertView = View.inflate(mActivity, R.layout.list_dx_task_info_item, null);
				holder.task_info_layout = (LinearLayout)convertView.findViewById(R.id.task_info_layout);
				holder.container_layout = (LinearLayout) convertView.findViewById(R.id.container_layout);
				holder.info_open_image = (ImageView) convertView.findViewById(R.id.info_open_image);
				break;
			default:
				convertView = View.inflate(mActivity, R.layout.list_dx_task_reply_item, null);
				holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
				holder.user_head_image = (ImageView) convertView.findViewById(R.id.user_head_image);
				holder.content_text = (MyTextView) convertView.findViewById(R.id.content_text);
				holder.shrink_text = (TextView)convertView.findViewById(R.id.shrink_text);
				holder.one_pic_image = (ImageView)convertView.findViewById(R.id.one_pic_image);
				holder.pic_include = convertView.findViewById(R.id.pic_include);
				holder.location_text = (TextView)convertView.findViewById(R.id.location_text);
				holder.file_layout = (LinearLayout)convertView.findViewById(R.id.file_layout);
				holder.file_logo_image = (ImageView)convertView.findViewById(R.id.file_logo_img);
				holder.file_name_text = (TextView)convertView.findViewById(R.id.file_name_text);
				holder.file_size_text = (TextView)convertView.findViewById(R.id.file_size_text);
				holder.time_text = (TextView)convertView.findViewById(R.id.time_text);
				// Only reply rows register for the line count callback, since only they measure
				// text.
				holder.content_text.setCalculateLineCountCallBack( this);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (ViewType) {
		case info_type:
			onShowTaskInfo(holder);
			break;
		default:
			// Subtracting one skips the header row, so position 1 shows reply index 0.
			onShowReply(holder,position - 1);
			break;
		}
		return convertView;
	}

	private void onShowTaskInfo(ViewHolder holder){
		
		FieldData mField = mLogic.getTemplateItem().getFieldData();
		// With no info or feedback fields, the whole header block is hidden.
		if(mField.getInfoFieldListSize() + mField.getFeekFieldListSize() > 0){
			
			holder.task_info_layout.setVisibility(View.VISIBLE);
			
			if(mInfoViewList.size() == 0){
				int fid;
				FieldItem item;
				DxTaskFieldItem mItem;
				InfoView mInfoView;
				// Clears views left in the container before creating the InfoViews, so a rebuild
				// does not add duplicates.
				holder.container_layout.removeAllViews();
				
				// Info fields are added first and feedback fields after, which sets their order in
				// the container.
				for(int i = 0; i < mField.getInfoFieldListSize(); i++){
					fid = mField.getInfoFieldListItem(i);
					item = mField.getFieldMap(fid);
					mItem = mLogic.getDxTaskItem().getFieldMap(fid);
					mInfoView = onGetInfoView(holder.container_layout, item, mItem);
					if(mInfoView != null){
						mInfoViewList.add(mInfoView);
					}
				}
				
				for(int i = 0; i < mField.getFeekFieldListSize(); i++){
					fid = mField.getFeekFieldListItem(i);
					item = mField.getFieldMap(fid);
					mItem = mLogic.getDxTaskItem().getFieldMap(fid);
					mInfoView = onGetInfoView(holder.container_layout, item, mItem);
					if(mInfoView != null){
						mInfoViewList.add(mInfoView);
					}
				}
				
			}else{
				// Later binds only refresh the InfoViews already built instead of inflating them
				// again.
				for(int i = 0; i < mInfoViewList.size(); i++){
					InfoView mInfoView = mInfoViewList.get(i);
					mInfoView.onNotifyDataSetChanged();
				}
			}
			
			holder.info_open_image.setOnClickListener(listener);
			// When open, the container is visible and the icon offers closing; when closed, the
			// container is gone and the icon offers opening.
			if(isOpen){
				holder.container_layout.setVisibility(View.VISIBLE);
				holder.info_open_image.setImageResource(R.drawable.info_close_icon);
			}else{
				holder.container_layout.setVisibility(View.GONE);
				holder.info_open_image.setImageResource(R.drawable.info_open_icon);
			}
			
		}else{
			holder.task_info_layout.setVisibility(View.GONE);
		}
	   
	}
	
	/**
	 * Maps a field type to its view: types 5 and 6 get picture and file views, and the eight other
	 * listed types share the text view. Any other type returns null, and callers skip it.
	 */
	private InfoView onGetInfoView(LinearLayout container,FieldItem item,DxTaskFieldItem mItem){
		InfoView mInfoView = null;
		switch(item.getFtype()){
		case 1:
		case 2:
		case 3:
		case 4:
		case 7:
		case 8:
		case 9:
		case 10:
			mInfoView = new InfoViewText(mActivity, container, item, mItem);
			break;
		case 5:
			mInfoView = new InfoViewPic(mActivity, container, item, mItem);
			break;
		case 6:
			mInfoView = new InfoViewFile(mActivity, container, item, mItem);
			break;
		}
		return mInfoView;
	}
	
	private void onShowReply(ViewHolder holder,int index){
		
		// The reply list holds reply ids in display order; the id is then resolved to its
		// ReplyItem through the reply map.
		int reply_id = mLogic.getReplyList().get(index);
		ReplyItem item = mLogic.getReplyData().getReplyMap(reply_id);
		// A new listener per bind carries this row's item and index, so a recycled row never acts
		// on its previous reply.
		ChildClickListener mClickListener = new ChildClickListener(item, index);
		
		StaffItem mItem = mApp.getDepartData().getStaffMap(item.getCreator_id());
		displayImage(holder.user_head_image, mItem.getUserUrl(), listener, 0, R.drawable.user_head_default);
		
		holder.name_text.setText(mItem.getUserName());
		onShowContent(holder.content_text, holder.shrink_text, item);
		onShowImage(holder.one_pic_image, holder.pic_include, item, mClickListener);
		onShowFile(holder.file_layout,holder.file_logo_image, holder.file_name_text, holder.file_size_text, item);
		// Creation time is multiplied by 1000 before formatting, so it is held in seconds;
		// 1700000000 becomes 1700000000000 ms.
		holder.time_text.setText(mDateLogic.getDate(item.getCreate_time() * 1000L, "MM.dd HH:mm"));
		
		// Coordinates of exactly 0,0 mean no location, and the label is hidden. With coordinates
		// but no address text, a fixed fallback label is shown.
		if(item.getLatitude() == 0 && item.getLongitude() == 0){
			holder.location_text.setVisibility(View.GONE);
		}else{
			holder.location_text.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(item.getDetail_addr())){
				holder.location_text.setText("未知路段");
			}else{
				holder.location_text.setText(item.getDetail_addr());
			}
		}
		
		holder.location_text.setOnClickListener(mClickListener);
		holder.shrink_text.setOnClickListener(mClickListener);
		holder.file_layout.setOnClickListener(mClickListener);
	}
	
	/**
	 * The URL serves as cache key, tag and only URI, which lets onLoadingComplete find the target
	 * view by that tag. The default drawable covers stub, failure and empty URL. A showWidth of 0
	 * is passed for avatars and grid cells, and 150dp for a single picture.
	 */
	private void displayImage(ImageView pic_image, String url, ImageLoadingListener listener,float showWidth,int defaltDrawabel) {
		DisplayImageData data = new DisplayImageData.Builder().setKey(url).
				setPictureType(DisplayImageData.PictureType.PREVIEW).setTag(url).setUri(new String[]{url}).build();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(defaltDrawabel)
				.showImageForEmptyUri(defaltDrawabel).setShowWidth(showWidth)
				.showStubImage(defaltDrawabel).cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(data, pic_image, options,listener);
	}
	
	private void onShowContent(MyTextView textView,TextView shrink,ReplyItem item){
		
		// These per-reply tags let ChildClickListener find this row's text and toggle views later.
		textView.setTag("textView"+item.getReply_id());
		shrink.setTag("shrink"+item.getReply_id());
		
		String content = item.getContent(); 
		// A reply with only mentions and blank text still shows the text view, because the mention
		// spans give it content.
		if((content != null && content.trim().length() != 0) || item.getUserList().size() > 0){
			
			textView.setVisibility(View.VISIBLE);
			
			// Text is set and measured only after the width is known; before then only the toggle
			// is hidden.
			if(textWidth > 0){
				textView.setText(item.getContent());
				onShowRelateUser(textView, item);
				// The final spanned text is cached on the item so the toggle click can reapply it
				// without rebuilding the mention spans.
				item.setContentCs(textView.getText());
				CharSequence str = item.getContentCs();
				int lineCount =  item.getLine_count();
				// Line count is computed once per reply and cached; a stored value above zero
				// skips the layout pass.
				if(str != null && str.length() > 0 && lineCount <= 0){
					Layout layout = textView.createWorkingLayout(str, textWidth);
					lineCount = layout.getLineCount();
					item.setLine_count(lineCount);
				}
				
				// isShrink true means expanded. For example, an 8-line reply with isShrink false
				// is cut to 5 lines and labelled expand; at 5 lines or fewer the toggle is hidden.
				if(lineCount > 5){
					shrink.setVisibility(View.VISIBLE);
					if(item.isShrink()){
						textView.setMaxLines(Integer.MAX_VALUE);
						shrink.setText(R.string.content_retract);
					}else{
						textView.setMaxLines(5);
						shrink.setText(R.string.content_expand);
					}
				}else{
					shrink.setVisibility(View.GONE);
				}
				
				textView.setText(item.getContentCs());
				
			}else{
				shrink.setVisibility(View.GONE);
			}
		}else{
			textView.setVisibility(View.GONE);
			shrink.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each mentioned user is appended as a SpannableString with one clickable span over its whole
	 * label. A trailing space follows the mentions. LinkMovementMethod is needed or the spans
	 * would not receive taps.
	 */
	private void onShowRelateUser(TextView textView,ReplyItem item){
		
		UserItem mItem ;
		UserNameClickableSpan cSpan;
		for(int i = 0 ; i < item.getUserList().size() ; i++){
			mItem = item.getUserList().get(i);
			cSpan = new UserNameClickableSpan(mActivity,mItem);
			String clickStr = cSpan.getClickStr();
			SpannableString ss = new SpannableString(clickStr);
			ss.setSpan(cSpan, 0, clickStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			textView.append(ss);
		}
		
		textView.append(" ");
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void onShowImage(ImageView one_pic_image,View pic_include,ReplyItem item,ChildClickListener mClickListener){
		
		
		// Two or more pictures use the nine-cell grid, filled in order. Extra cells are hidden,
		// and pictures past the ninth are not shown.
		if(item.getImageListSize()>1){
			
			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);
			
			int[] imageIds =  new int[] {R.id.one_row_one_image, R.id.one_row_twe_image, R.id.one_row_tree_image,  
					                     R.id.twe_row_one_image, R.id.twe_row_twe_image, R.id.twe_row_tree_image,
					                     R.id.tree_row_one_image, R.id.tree_row_twe_image, R.id.tree_row_tree_image};
			for(int i = 0 ; i < imageIds.length ; i++){
				ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
				image.setOnClickListener(mClickListener);
				if( i < item.getImageListSize()){
					image.setVisibility(View.VISIBLE);
					displayImage(image, item.getImageListItem(i).getSmall_pic_url(), listener, 0,R.drawable.pic_down_default);
				}else{
					// Clearing the tag keeps a hidden cell from matching an image URL in
					// onLoadingComplete's tag lookup.
					image.setTag("");
					image.setVisibility(View.GONE);
				}
			}
			
		}else if(item.getImageListSize()>0){
			
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.VISIBLE);
			one_pic_image.setOnClickListener(mClickListener);
			displayImage(one_pic_image, item.getImageListItem(0).getSmall_pic_url(), listener, mPictureLogic.dip2px(mApp, 150), R.drawable.pic_down_default);
		}else{
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.GONE);
		}
	}
	
	private void onShowFile(LinearLayout layout,ImageView logo_image,TextView name_text,TextView size_text,ReplyItem item){
		if(item.getFileListSize()<=0){
			layout.setVisibility(View.GONE);
		}else{
			layout.setVisibility(View.VISIBLE);
			// Several files share one generic logo, a count label and a combined size. The sizes
			// are summed as a long, so 3 files of 1, 2 and 4 units report 7.
			if(item.getFileListSize()!=1){
				logo_image.setImageResource(R.drawable.file_type_logo_all);
				name_text.setText(mApp.getString(R.string.file_num_tips, item.getFileListSize()));
				long size = 0;
				for(int i = 0 ; i < item.getFileListSize() ; i++){
					size += item.getFileListItem(i).getFileSize();
				}
				size_text.setText(mFileLogic.getFormetFileSize(size));
			}else{
				FileItemData fileItem = item.getFileListItem(0);
				// File types 0 to 3 pick document, spreadsheet, slide and PDF logos; every other
				// type uses the generic one.
				switch(fileItem.getFileType()){
				case 0:
					logo_image.setImageResource(R.drawable.file_type_logo_doc);
					break;
				case 1:
					logo_image.setImageResource(R.drawable.file_type_logo_xls);
					break;
				case 2:
					logo_image.setImageResource(R.drawable.file_type_logo_ppt);
					break;
				case 3:
					logo_image.setImageResource(R.drawable.file_type_logo_pdf);
					break;
				default:
					logo_image.setImageResource(R.drawable.file_type_logo_other);
					break;
				}
				name_text.setText(fileItem.getFileName());
				size_text.setText(mFileLogic.getFormetFileSize(fileItem.getFileSize()));
			}
		}
	}
	
	/**
	 * Shared by the avatar and picture loads and by the header toggle button.
	 */
	class TaskInfoListener implements ImageLoadingListener,View.OnClickListener{

		@Override
		public void onLoadingStarted(String tag) {
			
		}
		@Override
		public void onLoadingFailed(String tag) {
			
		}
		@Override
		public void onLoadingComplete(String tag, Bitmap loadedImage) {
			// The view is found by its URL tag within the list; null means the row left the screen
			// or was rebound, and the bitmap is dropped.
			ImageView imageView = (ImageView) data_list.findViewWithTag(tag);
			if (null != imageView) {
				imageView.setImageBitmap(loadedImage);
			}
		}
		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap,int imageRes) {
			// Shows the given bitmap when there is one, otherwise the resource id.
			if (mBitmap != null) {
				imageView.setImageBitmap(mBitmap);
			} else {
				imageView.setImageResource(imageRes);
			} 
		}
		@Override
		public void onProgressUpdate(String tag, int progress, int max) {
			
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.info_open_image:
				// Flips the header expansion; the rebind applies the new visibility and icon.
				isOpen = !isOpen;
				notifyDataSetChanged();
				break;
			}
		}
		
	}
	
	class ChildClickListener implements View.OnClickListener{
		
		private ReplyItem item;
		private int index;
		
		public ChildClickListener(ReplyItem item,int index) {
			this.item = item;
			this.index = index;
		}
		
		@Override
		public void onClick(View view) {
			// The single picture and the first grid cell both open picture 0; the other grid cells
			// open indexes 1 to 8 in row order.
			switch(view.getId()){
			case R.id.one_pic_image:
			case R.id.one_row_one_image:
				mLogic.onGotShowBig(0, item);
				break;
			case R.id.one_row_twe_image:
				mLogic.onGotShowBig(1, item);
				break;
			case R.id.one_row_tree_image:
				mLogic.onGotShowBig(2, item);
				break;
			case R.id.twe_row_one_image:
				mLogic.onGotShowBig(3, item);
				break;
			case R.id.twe_row_twe_image:
				mLogic.onGotShowBig(4, item);
				break;
			case R.id.twe_row_tree_image:
				mLogic.onGotShowBig(5, item);
				break;
			case R.id.tree_row_one_image:
				mLogic.onGotShowBig(6, item);
				break;
			case R.id.tree_row_twe_image:
				mLogic.onGotShowBig(7, item);
				break;
			case R.id.tree_row_tree_image:
				mLogic.onGotShowBig(8, item);
				break;
			case R.id.location_text:
				mLogic.onGotLocation(item);
				break;
			case R.id.file_layout:
				mLogic.onGotShowFile(item);
				break;
			case R.id.shrink_text:
				// The views are looked up by tag at click time rather than stored, since the row
				// may have been recycled; if either is not on screen, nothing changes.
				MyTextView textView = (MyTextView)data_list.findViewWithTag("textView"+item.getReply_id());
				TextView shrink = (TextView) data_list.findViewWithTag("shrink"+item.getReply_id());
				if(textView != null && shrink != null){
					item.setShrink(!item.isShrink());
					textView.setText(item.getContentCs());
					if(item.isShrink()){
						textView.setMaxLines(Integer.MAX_VALUE);
						shrink.setText(R.string.content_retract);
					}else{
						textView.setMaxLines(5);
						shrink.setText(R.string.content_expand);
					}
					// Adding one accounts for the header row, so the list scrolls to this reply's
					// own row.
					data_list.setSelection(index + 1);
				}
				break;
			}
		}
	
	}
	
	/**
	 * Holds child views for either row layout; only those of the inflated layout are filled, and
	 * the rest stay null.
	 */
	private class ViewHolder {
		LinearLayout task_info_layout;
		LinearLayout container_layout;
		ImageView info_open_image;
		MyTextView content_text;
		TextView shrink_text;
		TextView name_text;
		ImageView user_head_image;
		ImageView one_pic_image;
		View pic_include;
		TextView location_text;
		LinearLayout file_layout;
		ImageView file_logo_image;
		TextView file_name_text,file_size_text;
		TextView time_text;
	}
}
