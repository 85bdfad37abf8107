/*
 * Runs the screen for one sign record. It shows the resolved location address and a photo preview,
 * and submits both, while SignClockLogic holds the draft and decides what to send. init connects
 * the back, relocate, photo and submit views, the image loader, the uploader and the progress
 * dialog to one inner SignClockListener. It then registers the logic's receiver and starts
 * location. Submitting goes through logic.onSend, then onSendTaskMsg uploads the photo, then
 * onComplete asks the logic to send the record, and the broadcast reply closes the dialog through
 * onCancelDialog.
 */
package com.quadalix.cn.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.dialog.RoundProgressDialog;
import com.quadalix.file.OnUpFileListener;
import com.quadalix.file.UpFileLogic;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.imageloader.ImageUrlItem;
import com.daxian.riguankong.R;

import java.util.ArrayList;

import org.team.data.TeamApplication;

public class SignClockActivity extends MyActivity{
	
	private SignClockListener listener;
	private SignClockLogic mLogic;
	
	private RoundProgressDialog mProgressDialog;
	private UpFileLogic mUpFileLogic;
	
	private TextView location_text;
	private TextView sign_warn_text;
	private ImageView pic_image;
	private TextView submit_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_clock);
		init();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mLogic.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy releases the receiver registered in init. The call
		// relies on init having run, since mLogic is created there.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
	/**
	 * Order matters here. The dialog and uploader exist before the logic is built, and the
	 * receiver is registered before location starts so the location broadcast is not missed.
	 */
	private void init() {
		location_text =(TextView) findViewById(R.id.location_text);
		sign_warn_text =(TextView) findViewById(R.id.sign_warn_text);
		pic_image = (ImageView) findViewById(R.id.pic_image);
		submit_text = (TextView) findViewById(R.id.submit_text);
		 
		listener = new SignClockListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.location_rest_image).setOnClickListener(listener);
		pic_image.setOnClickListener(listener);
		submit_text.setOnClickListener(listener);
		
		mProgressDialog = new RoundProgressDialog(this, listener);
		mUpFileLogic = new UpFileLogic((TeamApplication)getApplication());
		
		mLogic = new SignClockLogic(this);
		mLogic.onRegisterReceiver();
		mLogic.onStartLocation();
	}

	protected void onShowLocationAddr(String LocationAddr) {
		location_text.setText(LocationAddr);
	}
	
	/**
	 * The logic passes VISIBLE when the fix lies outside every configured point's radius, and
	 * INVISIBLE otherwise.
	 */
	protected void onSetVisibility(int visibility) {
		sign_warn_text.setVisibility(visibility);
	}

	/**
	 * The url serves as cache key, tag and the only uri. The preview is decoded as RGB_565, cached
	 * on disk and drawn with 8-pixel round corners.
	 */
	protected void displayImage(String url) {
		 DisplayImageData data = new DisplayImageData.Builder()
		 .setKey(url).setPictureType(DisplayImageData.PictureType.PREVIEW).setTag(url).setUri(new String[]{url}).build();
		 DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).setRoundPixels(8).build();
		 ImageLoader.getInstance().displayImage(data, pic_image, options, listener);
	}

	protected void onSendTaskMsg(ArrayList<ImageUrlItem> mUrlItems) {
		mUpFileLogic.onStartUp(mUrlItems, listener);
	}

	protected void onCancelDialog() {
		mProgressDialog.cancelDialog();
	}

	/**
	 * One object takes clicks, image loading callbacks, upload callbacks and dialog cancel, so
	 * every callback reaches the same activity fields.
	 */
	class SignClockListener implements View.OnClickListener, ImageLoadingListener, OnUpFileListener, RoundProgressDialog.CancelListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.submit_text:
				mLogic.onSend();
				break;
			case R.id.location_rest_image:
				mLogic.onStartLocation();
				break;
			case R.id.pic_image:
				mLogic.onTakePhoto();
				break;

			default:
				break;
			}
		}

		/**
		 * Placeholder shown before loading: a supplied bitmap is used, otherwise the resource id.
		 */
		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
			if (mBitmap!=null) {
				imageView.setImageBitmap(mBitmap);
			}else {
				imageView.setImageResource(imageRes);
			}
		}

		@Override
		public void onLoadingStarted(String tag) {
			
		}

		@Override
		public void onLoadingFailed(String tag) {
			
		}

		@Override
		public void onLoadingComplete(String tag, Bitmap loadedImage) {
			pic_image.setImageBitmap(loadedImage);
			
		}

		@Override
		public void onProgressUpdate(String tag, int offset, int len) {
			
		}

		@Override
		public void onStarted() {
			mProgressDialog.showDialog("", "正在上传图片");
		}

		@Override
		public void onFailed() {
			mLogic.onFailed();
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onComplete() {
			// After the upload the dialog stays open with a new message while the record is sent.
			// It closes only when the reply reaches onCancelDialog.
			mProgressDialog.onShowDialog("正在提交，请稍后");
			mLogic.onUserWorkSigned();
		}

		@Override
		public void onProgress(int index, int offset, long len) {
			// Only the byte offset reaches the dialog; index and total length are not used.
			mProgressDialog.onSetProgress(offset, "正在上传图片");
		}

		@Override
		public void onCancel(String tag) {
			// Cancelling only closes the dialog here.
			mProgressDialog.cancelDialog();
		}

	}
	
}
