/*
 * Manages the attachment part of a form. The caller passes in its own picture and file lists, and
 * this class edits those same lists in place as the user adds, views or deletes items, redrawing
 * through PicAdapter and FileAdapter. Pickers are started on the caller's activity, so the caller
 * must forward its onActivityResult here. During an upload, the dialog steps from the uploading
 * message to the submit message. After an upload failure, the caller's callback is never reached.
 */
package com.quadalix.cn.apply.pic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quadalix.cn.dx.file.FileMainActivity;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.file.WordItem;
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.pic.WatermarkActivity;
import com.quadalix.dialog.RoundProgressDialog;
import com.quadalix.file.FileItemData;
import com.quadalix.file.OnUpFileListener;
import com.quadalix.file.UpFileLogic;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.menu.Bitmap_Menu;
import com.daxian.riguankong.R;

import java.util.ArrayList;

import org.team.data.TeamApplication;
import org.team.log.TeamToast;
import org.team.logic.FileLogic;
import org.team.logic.PictureLogic;
import org.team.system.AndroidSystem;

/**
 * The picture grid and file list of an include_pic_file view, with the album, camera (through
 * WatermarkActivity when asked) and file pickers. onUploadFile sends the local pictures and files
 * to the file server under a progress dialog, replaces their paths by download urls in the
 * caller's lists, then calls onUploadComplete; the caller closes the dialog with cancelDialog.
 */
public class PicAndFileUploadManager {

	public interface UploadInterface {
		void onUploadComplete();
	}

	/**
	 * Request codes for the pickers. Only REQUEST_CAMERA is compared in onActivityResult; the
	 * other results are told apart by their result codes.
	 */
	private static final int REQUEST_ALBUM = 31001, REQUEST_CAMERA = 31002, REQUEST_PIC = 31003, REQUEST_FILE = 31004;

	private Activity mActivity;
	/**
	 * mFileNumMax is 5 files until setFileNumMax changes it; mFileLengthMax is in MB.
	 */
	private int mPicMax, mFileLengthMax, mFileNumMax = 5;
	private ArrayList<ImageUrlItem> mPicList;
	private ArrayList<FileItemData> mFileList;
	private UploadInterface mInterface;
	private boolean isWatermark;
	private BitmapLogic mBitmapLogic = new BitmapLogic();
	private Bitmap_Menu mBitmapMenu;
	private RoundProgressDialog mDialog;
	private UpFileLogic mUpFileLogic;
	private BaseAdapter mPicAdapter, mFileAdapter;
	/**
	 * Square cell size shared by every picture cell, computed once in the constructor.
	 */
	private LinearLayout.LayoutParams params;

	/**
	 * columns: pictures per grid row; picMax: most pictures; fileLengthMax: largest file in MB;
	 * isPic / isFile show the picture and file parts; isWatermark sends camera photos through
	 * WatermarkActivity.
	 */
	public PicAndFileUploadManager(Activity activity, View view, int columns, int picMax, ArrayList<ImageUrlItem> picList,
			int fileLengthMax, ArrayList<FileItemData> fileList, UploadInterface listener, boolean isPic, boolean isFile,
			boolean isWatermark) {
		this.mActivity = activity;
		this.mPicMax = picMax;
		this.mPicList = picList;
		this.mFileLengthMax = fileLengthMax;
		this.mFileList = fileList;
		this.mInterface = listener;
		this.isWatermark = isWatermark;
		mUpFileLogic = new UpFileLogic((TeamApplication) activity.getApplication());
		ManagerListener mListener = new ManagerListener();
		mDialog = new RoundProgressDialog(activity, mListener);
		mBitmapMenu = new Bitmap_Menu(activity, view, mListener);

		view.findViewById(R.id.add_pic_text).setVisibility(isPic ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.add_file_text).setVisibility(isFile ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.add_pic_text).setOnClickListener(mListener);
		view.findViewById(R.id.add_file_text).setOnClickListener(mListener);

		// Cell side is the screen width minus 50dp, converted by dip2px, divided by columns. For
		// example, 1080 px wide with dip2px giving 150 and 3 columns yields (1080 - 150) / 3 = 310
		// px.
		int side = (activity.getResources().getDisplayMetrics().widthPixels - new PictureLogic().dip2px(activity, 50)) / columns;
		params = new LinearLayout.LayoutParams(side, side);
		GridView pic_grid = (GridView) view.findViewById(R.id.pic_grid);
		pic_grid.setNumColumns(columns);
		// Transparent selectors hide the default press highlight on both views.
		pic_grid.setSelector(new ColorDrawable(0));
		pic_grid.setOnItemClickListener(mListener);
		mPicAdapter = new PicAdapter();
		pic_grid.setAdapter(mPicAdapter);

		ListView file_list = (ListView) view.findViewById(R.id.file_list);
		file_list.setSelector(new ColorDrawable(0));
		file_list.setOnItemClickListener(mListener);
		mFileAdapter = new FileAdapter();
		file_list.setAdapter(mFileAdapter);
	}

	/**
	 * Affects only file picks started after the call.
	 */
	public void setFileNumMax(int max) {
		this.mFileNumMax = max;
	}

	public void updatePicShow() {
		mPicAdapter.notifyDataSetChanged();
	}

	public void updateFileShow() {
		mFileAdapter.notifyDataSetChanged();
	}

	public void cancelDialog() {
		mDialog.cancelDialog();
	}

	/**
	 * Uploads what is still local (a path starting with "/"), pictures first, then files.
	 */
	public void onUploadFile() {
		ArrayList<ImageUrlItem> pics = new ArrayList<ImageUrlItem>();
		for (ImageUrlItem item : mPicList) {
			// A picture counts as local if either of its paths is local, and then the whole item
			// goes to upload.
			if (isLocal(item.getSmall_pic_url()) || isLocal(item.getBig_pic_url())) {
				pics.add(item);
			}
		}
		ArrayList<FileItemData> files = new ArrayList<FileItemData>();
		for (FileItemData item : mFileList) {
			if (isLocal(item.getFilePath())) {
				files.add(item);
			}
		}
		// With nothing to upload, the submit dialog appears and the callback runs directly on this
		// call.
		if (pics.isEmpty() && files.isEmpty()) {
			mDialog.showDialog("", "正在提交，请稍后");
			mInterface.onUploadComplete();
		} else {
			onUpload(pics, files);
		}
	}

	private void onUpload(ArrayList<ImageUrlItem> pics, ArrayList<FileItemData> files) {
		// The items passed here are the same objects held in the caller's lists, not copies.
		mUpFileLogic.onStartUp(pics, files, new OnUpFileListener() {
			@Override
			public void onStarted() {
				mDialog.showDialog("", "正在上传");
			}

			@Override
			public void onFailed() {
				// Local paths stay as they were, so a later onUploadFile picks up every item still
				// local.
				mDialog.cancelDialog();
				TeamToast.getToast(mActivity).showToast("上传失败，请重试");
			}

			@Override
			public void onComplete() {
				// Only the picture grid is redrawn here; the file list is not refreshed.
				mDialog.onShowDialog("正在提交，请稍后");
				updatePicShow();
				mInterface.onUploadComplete();
			}

			@Override
			public void onProgress(int index, int offset, long len) {
				// index is zero-based, so the first item is shown as number 1.
				mDialog.onSetProgress(offset, "正在上传第" + (index + 1) + "个");
			}
		});
	}

	private boolean isLocal(String path) {
		// Anything not starting with a slash, null included, is treated as already uploaded.
		return path != null && path.startsWith("/");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes are checked before the request code, and only the first matching branch
		// runs. Every path ends with both lists redrawn.
		if (resultCode == 52226 && data != null) {
			ArrayList<String> list = data.getStringArrayListExtra("Key_SelectedPicUrls");
			// Stops once the list is full; for example, with picMax 9, 7 held and 4 chosen, only
			// the first 2 are added.
			for (int i = 0; list != null && i < list.size() && mPicList.size() < mPicMax; i++) {
				onAddPic(mBitmapLogic.getPathAblumBitmap(mActivity, list.get(i), 100));
			}
		} else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			// paths[0] is the small picture and paths[1] the large one, the same order onAddPic
			// expects.
			String[] paths = mBitmapLogic.onResultPic(mActivity, FileLogic.PIC_FILE_TEMP, 100);
			if (paths != null && isWatermark) {
				Intent intent = new Intent(mActivity, WatermarkActivity.class);
				intent.putExtra("small_path", paths[0]);
				intent.putExtra("path", paths[1]);
				// The watermark screen also returns under REQUEST_CAMERA, but with result code
				// 12026 instead of RESULT_OK, so it reaches the 12026 branch rather than this one
				// again.
				mActivity.startActivityForResult(intent, REQUEST_CAMERA);
			} else {
				// A null paths is ignored by onAddPic.
				onAddPic(paths);
			}
		} else if (resultCode == 12026 && data != null) {
			onAddPic(new String[] { data.getStringExtra("small_path"), data.getStringExtra("path") });
		} else if (resultCode == 1003 && data != null) {
			PicData picData = data.getParcelableExtra("picData");
			if (picData != null) {
				// The gallery screen sends back the whole list, which replaces the current
				// pictures, so changes made there carry over.
				mPicList.clear();
				mPicList.addAll(picData.getImageUrls());
			}
		} else if (resultCode == 12019 && data != null) {
			ArrayList<WordItem> items = data.getParcelableArrayListExtra("FileList");
			// The file picker also sends back its full selection, and the list is rebuilt from it.
			// A missing list leaves the file list empty.
			mFileList.clear();
			for (int i = 0; items != null && i < items.size(); i++) {
				FileItemData item = new FileItemData();
				item.setFileName(items.get(i).name);
				item.setFilePath(items.get(i).path);
				item.setFileSize(items.get(i).size);
				item.setFileType(items.get(i).file_type);
				mFileList.add(item);
			}
		}
		updatePicShow();
		updateFileShow();
	}

	private void onAddPic(String[] paths) {
		// A pick is dropped when the list is full or when fewer than two paths came back.
		if (paths != null && paths.length >= 2 && mPicList.size() < mPicMax) {
			ImageUrlItem item = new ImageUrlItem();
			item.setSmall_pic_url(paths[0]);
			item.setBig_pic_url(paths[1]);
			mPicList.add(item);
		}
	}

	private void onAddFile() {
		Intent intent = new Intent(mActivity, FileMainActivity.class);
		intent.putExtra("max_file_num", mFileNumMax);
		intent.putExtra("max_file_size", 0);
		// MB are turned into bytes; for example, 10 gives 10485760.
		intent.putExtra("max_file_length", mFileLengthMax * 1024 * 1024);
		// The current files are passed as WordItems, the same form the 12019 result is read back
		// from.
		ArrayList<WordItem> items = new ArrayList<WordItem>();
		for (FileItemData data : mFileList) {
			WordItem item = new WordItem();
			item.name = data.getFileName();
			item.path = data.getFilePath();
			item.size = data.getFileSize();
			item.file_type = data.getFileType();
			items.add(item);
		}
		intent.putParcelableArrayListExtra("FileList", items);
		mActivity.startActivityForResult(intent, REQUEST_FILE);
	}

	class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPicList.size();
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
			if (view == null) {
				view = View.inflate(mActivity, R.layout.gallery_work_pic_item, null);
				// Layout params are applied only when a cell is first inflated; recycled cells
				// keep them.
				view.findViewById(R.id.pic_data_image).setLayoutParams(params);
			}
			// Shows the small path, whether it is a local file or a url.
			mBitmapLogic.displayImage((ImageView) view.findViewById(R.id.pic_data_image), mPicList.get(position).getSmall_pic_url(), 0);
			return view;
		}
	}

	class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFileList.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(mActivity, R.layout.list_job_file_item, null);
			}
			FileRecvCheck.onShowFileRow(view, mFileList.get(position));
			// The delete icon is always shown, and each bind attaches a listener for this row's
			// position.
			View delete = view.findViewById(R.id.item_delete_image);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is the one bound when the row was drawn; the check skips the
					// removal if the list has since shrunk below it.
					if (position < mFileList.size()) {
						mFileList.remove(position);
						updateFileShow();
					}
				}
			});
			return view;
		}
	}

	class ManagerListener implements View.OnClickListener, AdapterView.OnItemClickListener, Bitmap_Menu.OnMenuItemClickListener,
			RoundProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before any picker opens.
			AndroidSystem.getIntent().onHideInputKeyboard(mActivity, v);
			if (v.getId() == R.id.add_pic_text) {
				// The menu opens only while there is room for another picture; otherwise a toast
				// shows the limit.
				if (mPicList.size() < mPicMax) {
					mBitmapMenu.showMenu("");
				} else {
					TeamToast.getToast(mActivity).showToast("最多添加" + mPicMax + "张图片");
				}
			} else if (v.getId() == R.id.add_file_text) {
				onAddFile();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent.getId() == R.id.pic_grid) {
				PicData picData = new PicData();
				// The caller's list itself is passed along with the tapped index; the edited list
				// comes back under result code 1003.
				picData.setImageUrls(mPicList);
				picData.setIndex(position);
				Bundle bundle = new Bundle();
				bundle.putParcelable("picData", picData);
				Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
				intent.putExtra("add", true);
				intent.putExtras(bundle);
				mActivity.startActivityForResult(intent, REQUEST_PIC);
			} else {
				FileRecvCheck.onStartFile(mActivity, mFileList.get(position));
			}
		}

		@Override
		public void onMenuItemClick(String tag, int position) {
			if (position == 0) {
				// Menu row 0 opens the album with the remaining room as its limit, and row 1 opens
				// the camera; for example, max 9 with 4 held allows 5.
				mBitmapLogic.takePicMultiselect(mActivity, mPicMax - mPicList.size(), REQUEST_ALBUM);
			} else if (position == 1) {
				mBitmapLogic.takePhoto(mActivity, REQUEST_CAMERA);
			}
		}

		@Override
		public void onCancel(String tag) {
			// Cancelling only closes the dialog; nothing here stops an upload in progress.
			mDialog.cancelDialog();
		}
	}
}
