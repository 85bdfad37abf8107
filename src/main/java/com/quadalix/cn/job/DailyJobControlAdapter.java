/*
 * Builds each job row of the list: creator avatar and name, class label, collapsible content,
 * creation time, a picture grid or single picture, and a file summary. A row position is turned
 * into a job id through the logic's list, then into a JobItem, staff entry and class entry.
 * Content collapsing needs the text width that MyTextView reports through the callback; until that
 * width arrives the expand control stays hidden, and the first report triggers a full rebind.
 * Images load through ImageLoader, and JobPicListener finds the target ImageView by a tag equal to
 * the URL. A JobItemListener made per bind handles taps on files, pictures and the expand toggle.
 */
package com.quadalix.cn.job;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.FileListDialog;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.view.MyTextView;
import com.daxian.riguankong.R;

import java.util.ArrayList;

import org.team.data.TeamApplication;
import org.team.logic.DateLogic;
import org.team.logic.FileLogic;
import org.team.logic.PictureLogic;

public class DailyJobControlAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack {

	private DailyJobControlActivity mActivity;
	
	private DailyJobControlLogic mLogic;
	
	private TeamApplication mApp;
	
	private ListView data_list;
	
	private FileLogic mFileLogic;
	
	private DateLogic mDateLogic;
	
	private FileListDialog mFileListDialog;
	
	private JobPicListener listener;
	
	/**
	 * Stays 0 until the first width report. Any value above 0 turns on line counting in
	 * onShowContent.
	 */
	private int textWidth;
	
	public DailyJobControlAdapter(DailyJobControlActivity mActivity,DailyJobControlLogic mLogic ,ListView data_list) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		this.data_list = data_list;
		mApp = (TeamApplication) mActivity.getApplication();
		listener = new JobPicListener();
		mDateLogic = new DateLogic(mApp);
		mFileLogic = new FileLogic();
		mFileListDialog = new FileListDialog(mActivity);
	}
	
	
	@Override
	public void onLineCountCallBack(MyTextView mTextview,int Width) {
		// Only the first positive width is kept and later reports are ignored.
		// notifyDataSetChanged() then rebinds the rows so content can be measured.
		if (textWidth <= 0) {
			textWidth = Width;
			notifyDataSetChanged();
		}
	}


	@Override
	public int getCount() {
		// The row count is the size of the logic's job id list.
		return mLogic.getJobList().size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed through getItem or getItemId; getView reads the logic's data
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated and their views cached in a ViewHolder on the tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_job_item, null);
			holder.user_head_image = (ImageView) convertView.findViewById(R.id.user_head_image);
			holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			holder.item_lebel_text = (TextView) convertView.findViewById(R.id.item_lebel_text);
			holder.item_content_text = (MyTextView) convertView.findViewById(R.id.item_content_text);
			holder.item_shrink = (TextView) convertView.findViewById(R.id.item_content_shrink);
			
			holder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);
			
			holder.one_pic_image = (ImageView) convertView.findViewById(R.id.one_pic_image);
			holder.pic_include = convertView.findViewById(R.id.pic_include);
			
			
			holder.file_layout = (LinearLayout) convertView.findViewById(R.id.file_layout);
			holder.file_logo_img = (ImageView) convertView.findViewById(R.id.file_logo_img);
			holder.file_name_text = (TextView) convertView.findViewById(R.id.file_name_text);
			holder.file_size_text = (TextView) convertView.findViewById(R.id.file_size_text);
			
			// Registering here means every content view can report its width. Only the first
			// report is used.
			holder.item_content_text.setCalculateLineCountCallBack(this);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Maps position to job id, then job id to the JobItem held in the logic's job data.
		int job_id = mLogic.getJobList().get(position);
		JobItem item = mLogic.getJobData().getJobMap(job_id);
		
		// A fresh listener is made on every bind, so recycled views act on the item and position
		// they currently show.
		JobItemListener mListener = new JobItemListener(item,position);
		StaffItem mItem = mApp.getDepartData().getStaffMap(item.getCreator());
		
		displayImage(holder.user_head_image, mItem.getUserUrl(), listener, 0f,  R.drawable.user_head_default);
		// Falls back to the item's cname when the staff entry has no user name.
		if (TextUtils.isEmpty(mItem.getUserName())) {
			holder.item_name_text.setText(item.getCname());
		}else{
			holder.item_name_text.setText(mItem.getUserName());
		}
		
		JobClassItem mClassItem = mApp.getJobClassData().getJobClassMap(item.getClass_id());
		holder.item_lebel_text.setText(mClassItem.getClass_name());
		
		onShowContent(holder.item_content_text, holder.item_shrink,item);
		onShowTime(holder.item_time_text, item);
		
		onShowPic(holder.one_pic_image, holder.pic_include,item,mListener);
		onShowFile(holder.file_layout,holder.file_logo_img,holder.file_name_text,holder.file_size_text,item);
	
		holder.item_shrink.setOnClickListener(mListener);
		holder.file_layout.setOnClickListener(mListener);
		
		return convertView;
	}
	
	/**
	 * The URL serves as key, tag and only URI, so a loaded bitmap can be matched back to its view
	 * by tag. The same default drawable is used as stub, failure image and empty-URI image. A
	 * showWidth of 0f is passed for avatars and grid cells.
	 */
	private void displayImage(ImageView item_pic_image,String url,ImageLoadingListener listener,float showWidth,int defaltDrawabel) {
		DisplayImageData data = new DisplayImageData.Builder()
		.setKey(url).setPictureType(DisplayImageData.PictureType.PREVIEW)
		.setTag(url).setUri(new String[]{url}).build();
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(defaltDrawabel)
		.showImageForEmptyUri(defaltDrawabel)
		.setShowWidth(showWidth)
		.showStubImage(defaltDrawabel)
		.cacheOnDisc(true).build();

		ImageLoader.getInstance().displayImage(data, item_pic_image, options, listener);
	}

	private void onShowContent(MyTextView content,TextView shrink,JobItem item) {
		String text = item.getContent();
		
		// Tags carry the job id so the toggle click can find these views again through
		// data_list.findViewWithTag.
		content.setTag("content_" + item.getJob_id());
		shrink.setTag("shrink_" + item.getJob_id());

		// the line count is only known once the text view has reported its width
		if (textWidth > 0) {
			
			// The line count is cached on the item. It is measured only when the text is non-blank
			// and no count is cached yet; blank text keeps its cached count, 0 at first, so no
			// toggle is shown.
			int lineCount = item.getLine_content();
			
			if (!TextUtils.isEmpty(text.trim()) && lineCount <= 0) {
				Layout layout = content.createWorkingLayout(text, textWidth);
				lineCount = layout.getLineCount();
				item.setLine_content(lineCount);
			}
			
			// For example, 8 lines with shrinkFlag false shows 5 lines and the expand label; with
			// shrinkFlag true there is no line limit and the retract label shows. Five or fewer
			// lines hide the toggle.
			if (lineCount> 5) {
				shrink.setVisibility(View.VISIBLE);
				if (item.isShrinkFlag()) {
					content.setMaxLines(Integer.MAX_VALUE);
					shrink.setText(R.string.content_retract);
				} else {
					content.setMaxLines(5);
					shrink.setText(R.string.content_expand);
				}
			}else{
				shrink.setVisibility(View.GONE);
			}
			
			content.setText(text);
		}else{
			// Before a width is known, only the toggle is hidden.
			shrink.setVisibility(View.GONE);
		}
		
	}
	
	private void onShowTime(TextView item_time_text, JobItem item) {
		// ctime is multiplied by 1000 to give milliseconds; the long literal 1000l makes the
		// product a long.
		item_time_text.setText(mDateLogic.getDate(item.getCtime() * 1000l,"yyyy-MM-dd HH:mm"));
	}
	
	private void onShowPic(ImageView one_pic_image,View pic_include,JobItem item,JobItemListener mListener) {
		
		// Two or more images use the 3x3 grid. Exactly one uses the single view, loaded at 150dp
		// converted to pixels. None hides both.
		if (item.getImageUrls().size() > 1) {
			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);
			
			int[] imageIds = {
					R.id.one_row_one_image,
					R.id.one_row_twe_image,
					R.id.one_row_tree_image,
					R.id.twe_row_one_image,
					R.id.twe_row_twe_image,
					R.id.twe_row_tree_image,
					R.id.tree_row_one_image,
					R.id.tree_row_twe_image,
					R.id.tree_row_tree_image};
			// With 4 images, slots 0 to 3 load URLs 0 to 3 and slots 4 to 8 are hidden. The grid
			// has nine slots, so images past the ninth are not shown.
			for (int i = 0; i < imageIds.length; i++) {
				ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
				image.setOnClickListener(mListener);
				if (i < item.getImageUrls().size()) {
					image.setVisibility(View.VISIBLE);
					displayImage(image, item.getImageUrls().get(i).getSmall_pic_url(), listener, 0f,  R.drawable.pic_down_default);
				}else{
					// The tag of a hidden slot is cleared so JobPicListener cannot match a URL
					// left over from a recycled row.
					image.setTag("");
					image.setVisibility(View.GONE);
				}
			}
			
		}else if (item.getImageUrls().size() > 0) {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.VISIBLE);
			one_pic_image.setOnClickListener(mListener); 
			displayImage(one_pic_image, item.getImageUrls().get(0).getSmall_pic_url(), listener, new PictureLogic().dip2px(mApp, 150f), R.drawable.pic_down_default);
		
		}else{
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.GONE);
		}
	}
	
	private void onShowFile(LinearLayout layout, ImageView logo_img, TextView name_text, TextView size_text, JobItem item){
		ArrayList<FileItemData> list = item.getFileList();
		if (list.size() <= 0) {
			layout.setVisibility(View.GONE);
		}else{
			layout.setVisibility(View.VISIBLE);
			
			if (list.size() == 1) {
				FileItemData data = list.get(0);
				
				// Type codes 0 to 3 pick the doc, xls, ppt and pdf icons; any other code gets the
				// generic icon.
				switch (data.getFileType()) {
				case 0:
					logo_img.setImageResource(R.drawable.file_type_logo_doc);
					break;
				case 1:
					logo_img.setImageResource(R.drawable.file_type_logo_xls);
					break;
				case 2:
					logo_img.setImageResource(R.drawable.file_type_logo_ppt);
					break;
				case 3:
					logo_img.setImageResource(R.drawable.file_type_logo_pdf);
					break;
				default:
					logo_img.setImageResource(R.drawable.file_type_logo_other);
					break;
				}
				name_text.setText(data.getFileName());
				size_text.setText(mFileLogic.getFormetFileSize(data.getFileSize()));
			}else{
				logo_img.setImageResource(R.drawable.file_type_logo_all);
				
				// Several files show a count text and the summed size. For example, files of 100,
				// 200 and 300 bytes are formatted as 600.
				name_text.setText(mActivity.getString(R.string.file_num_tips, list.size()));
				
				long size = 0;
				for (int i = 0; i < list.size(); i++) {
					size = size + list.get(i).getFileSize();
				}
				
				size_text.setText(mFileLogic.getFormetFileSize(size));
			}
		}
	} 
	
	
	class ViewHolder{
		private ImageView user_head_image;
		private TextView item_name_text,item_lebel_text;
		private MyTextView item_content_text;
		private TextView item_shrink;
		private TextView item_time_text;
		private View pic_include;
		private ImageView one_pic_image;
		
		private LinearLayout file_layout;
		
		private ImageView file_logo_img;
		
		private TextView file_name_text,file_size_text;
	}
	
	
	
	class JobItemListener implements View.OnClickListener{
		
		private JobItem item;
		private int index;
		
		public JobItemListener(JobItem item, int index) {
			super();
			this.item = item;
			this.index = index;
		}


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.file_layout:
				
				// One file opens FileRecvCheck with its path, size and name as extras. Several
				// files open the list dialog, and an empty list does nothing.
				if (item.getFileList().size() == 1) {
					Intent intent = new Intent(mActivity,FileRecvCheck.class);
					FileItemData data = item.getFileList().get(0);
					intent.putExtra("File_url", data.getFilePath());
					intent.putExtra("File_size", data.getFileSize());
					intent.putExtra("File_name", data.getFileName());
					mActivity.startActivity(intent);
				}else if(item.getFileList().size() > 1){
					mFileListDialog.showDialog(item.getFileList());
				}
				
				break;
				
			case R.id.one_pic_image:
			// Grid slots map to picture indexes row by row, 0 to 8. The single picture view and
			// the first grid slot both open index 0.
			case R.id.one_row_one_image:
				onStartShowBig(0,item);
				break;
			case R.id.one_row_twe_image:
				onStartShowBig(1,item);
				break;
			case R.id.one_row_tree_image:
				onStartShowBig(2,item);
				break;
			case R.id.twe_row_one_image:
				onStartShowBig(3,item);
				break;
			case R.id.twe_row_twe_image:
				onStartShowBig(4,item);
				break;
			case R.id.twe_row_tree_image:
				onStartShowBig(5,item);
				break;
			case R.id.tree_row_one_image:
				onStartShowBig(6,item);
				break;
			case R.id.tree_row_twe_image:
				onStartShowBig(7,item);
				break;
			case R.id.tree_row_tree_image:
				onStartShowBig(8,item);
				break;
				
			case R.id.item_content_shrink:
					
				// Both views are looked up by their job id tags. If either row view is no longer
				// in the list, the click changes nothing, not even the flag.
				TextView content = (TextView) data_list.findViewWithTag("content_" + item.getJob_id());
				TextView shrink = (TextView) data_list.findViewWithTag("shrink_" + item.getJob_id());
				
				if (content != null && shrink != null) {
					// Flips the item's flag and then applies the same max-lines and label rules as
					// onShowContent.
					item.setShrinkFlag(!item.isShrinkFlag());
					
					content.setText(item.getContent());
					
					if (item.isShrinkFlag()) {
						content.setMaxLines(Integer.MAX_VALUE);
						shrink.setText(R.string.content_retract);
					}else{
						content.setMaxLines(5);
						shrink.setText(R.string.content_expand);
					}
					
					// Scrolls the list to index + 1 after the toggle. For example, row 3 gives
					// selection 4.
					data_list.setSelection(index + 1);
				}
				
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * The gallery receives every image URL of the job and the start index, packed into a
	 * parcelable PicData under "picData".
	 */
	private void onStartShowBig(int index,JobItem item) {
		Intent intent = new Intent(mActivity,ShowBigGalleryActivity.class);
		PicData data = new PicData();
		data.setImageUrls(item.getImageUrls());
		data.setIndex(index);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("picData", data);
		intent.putExtras(mBundle);
		mActivity.startActivity(intent);
	}
	
 

	class JobPicListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String tag) {

		}

		@Override
		public void onLoadingFailed(String tag) {
		}

		@Override
		public void onLoadingComplete(String tag, Bitmap loadedImage) {
			// The view is found by a tag equal to the URL. If the row has since been rebound to
			// another URL, no view matches and the bitmap is not applied.
			ImageView imageView = (ImageView) data_list.findViewWithTag(tag);
			if (imageView != null) {
				imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
			// A supplied bitmap takes precedence; otherwise the default resource is shown.
			if (mBitmap != null) {
				imageView.setImageBitmap(mBitmap);
			} else {
				imageView.setImageResource(imageRes);
			}
		}

		@Override
		public void onProgressUpdate(String tag, int current, int total) {
		}
	}
	
	



 

	 
 

}
