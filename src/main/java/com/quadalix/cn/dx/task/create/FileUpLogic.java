/*
 * Runs the submit step of the create form. onFileUpload walks the views in order, stops at the
 * first required field left empty, gathers pictures from type 5 fields and files from type 6
 * fields, then shows the dialog and either calls the listener at once or after UpFileLogic reports
 * completion. On failure the dialog closes and the listener is never called, so the caller sends
 * its request only after all uploads succeed.
 */
package com.quadalix.cn.dx.task.create;

import android.app.Activity;

import com.quadalix.cn.dx.task.DxTaskFieldItem;
import com.quadalix.dialog.RoundProgressDialog;
import com.quadalix.file.FileItemData;
import com.quadalix.file.OnUpFileListener;
import com.quadalix.file.UpFileLogic;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.team.data.TeamApplication;
import org.team.log.TeamToast;

/**
 * Checks the required fields of the form, then uploads the pictures and files of its picture and
 * file fields. The dialog stays open after the upload until onCancelDialog (the server's reply).
 */
public class FileUpLogic {

	public interface OnFileUpListener {
		void onFileUpComplete();
	}

	private OnFileUpListener mListener;
	private UpFileLogic mUpFileLogic;
	private RoundProgressDialog mDialog;
	private TeamToast mToast;

	public FileUpLogic(Activity mActivity, OnFileUpListener mListener) {
		this.mListener = mListener;
		mUpFileLogic = new UpFileLogic((TeamApplication) mActivity.getApplication());
		mToast = TeamToast.getToast(mActivity);
		// Cancelling closes only the dialog; nothing here stops the upload.
		mDialog = new RoundProgressDialog(mActivity, new RoundProgressDialog.CancelListener() {
			@Override
			public void onCancel(String tag) {
				mDialog.cancelDialog();
			}
		});
	}

	public void onFileUpload(ArrayList<CreateView> mCreateViewList) {
		ArrayList<ImageUrlItem> pics = new ArrayList<ImageUrlItem>();
		ArrayList<FileItemData> files = new ArrayList<FileItemData>();
		for (CreateView view : mCreateViewList) {
			// The check runs before anything is collected or shown, so the first empty required
			// field in view order is the one the toast names, and nothing is uploaded.
			if (!view.isCreateNeed()) {
				mToast.showToast("请填写" + view.getFieldItem().getFname());
				return;
			}
			DxTaskFieldItem item = view.getDxTaskFieldItem();
			if (view.getFieldItem().getFtype() == 5) {
				pics.addAll(item.getImageList());
			} else if (view.getFieldItem().getFtype() == 6) {
				for (int i = 0; i < item.getFileListSize(); i++) {
					files.add(item.getFileListItem(i));
				}
			}
		}
		// Shown before the shortcut below, so the listener always runs with the dialog open and
		// the caller closes it through onCancelDialog.
		mDialog.showDialog("", "正在提交，请稍后");
		// With nothing to upload the listener runs at once, so a form without attachments submits
		// straight away.
		if (pics.isEmpty() && files.isEmpty()) {
			mListener.onFileUpComplete();
			return;
		}
		mUpFileLogic.onStartUp(pics, files, new OnUpFileListener() {
			@Override
			public void onStarted() {
				mDialog.onShowDialog("正在上传");
			}

			@Override
			public void onFailed() {
				mDialog.cancelDialog();
				mToast.showToast("上传失败");
			}

			@Override
			public void onComplete() {
				// The dialog goes back to the submit text because it stays open while the caller
				// sends the task.
				mDialog.onShowDialog("正在提交，请稍后");
				mListener.onFileUpComplete();
			}

			@Override
			public void onProgress(int index, int offset, long len) {
				// Only the offset reaches the dialog.
				mDialog.onSetProgress(offset, "正在上传");
			}
		});
	}

	/**
	 * Closes the dialog left open after onFileUpComplete, once the server has replied.
	 */
	public void onCancelDialog() {
		mDialog.cancelDialog();
	}

}
