/*
 * Holds the draft sign record for one screen and drives it from location and photo input to the
 * server reply. signed_type from the intent picks the sign-in fields when it is 1 and the sign-out
 * fields otherwise; Config_id and sign_size go into the request. Location broadcasts resolve the
 * address against the year's configured points, and the camera result fills the photo urls. onSend
 * checks the draft and the per-day gate before the activity uploads, onUserWorkSigned queues the
 * JSON after upload, and onRevUserWorkSigned applies a successful reply to the stored day list. A
 * private file keeps the last signer's date, team and user for that gate.
 */
package com.quadalix.cn.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.quadalix.cn.location.LocationItem;
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.imageloader.ImageUrlItem;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.daxian.riguankong.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.team.data.TeamApplication;
import org.team.log.TeamLog;
import org.team.log.TeamToast;
import org.team.logic.DateLogic;
import org.team.logic.FileLogic;
import org.team.system.SystemConfig;

public class SignClockLogic {
	
	private TeamApplication mApplication;
	private SignClockActivity mSignClock;
	private SignClockReceiver mReceiver;
	
	private BitmapLogic mBitmapLogic;
	private SignItem mSignItem;
	private SignJsonManager mJsonManager;
	private DateLogic mDateLogic;
	
	/**
	 * These are fixed for the screen's lifetime. signed_type 1 selects sign-in fields everywhere
	 * in this class, and any other value selects sign-out.
	 */
	private final int signed_type;
	private final int sign_size;
	private final int sys_year;
	private final int Config_id;
	
	private TeamToast mToast;
	
	public SignClockLogic(SignClockActivity mSignClock) {
		this.mSignClock = mSignClock;
		mApplication = (TeamApplication)mSignClock.getApplication();
		mToast = TeamToast.getToast(mSignClock);
		
		// Each missing extra defaults to 1, so a bare intent signs in for config 1 with size 1.
		signed_type = mSignClock.getIntent().getIntExtra("signed_type", 1);
		sign_size = mSignClock.getIntent().getIntExtra("sign_size", 1);
		Config_id = mSignClock.getIntent().getIntExtra("Config_id", 1);
		TeamLog.showErrorLog("", "Config_id:" + Config_id);
		mSignItem = new SignItem();
		mJsonManager = new SignJsonManager(mApplication);
		mBitmapLogic = new BitmapLogic();
		
		Calendar calendar=Calendar.getInstance();
		// System time is scaled by 1000L to milliseconds in long arithmetic. sys_year picks which
		// year's configured points onLotItem uses.
		calendar.setTimeInMillis(mApplication.getSystermTime() * 1000L);
		sys_year = calendar.get(Calendar.YEAR);
		
		mDateLogic = new DateLogic(mSignClock);
	}

	/**
	 * Listens for JSON client replies and location results. From API 33 the receiver is registered
	 * as not exported, so other apps cannot deliver to it. Each call makes a new receiver, which
	 * onUnRegisterReceiver must release.
	 */
	protected void onRegisterReceiver() {
		mReceiver = new SignClockReceiver(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("org.team.data.JsonClient.Action");
		mFilter.addAction("org.team.data.Location.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mSignClock.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mSignClock.registerReceiver(mReceiver, mFilter);
		}
	}

	protected void onUnRegisterReceiver() {
		mSignClock.unregisterReceiver(mReceiver);
	}

	protected void onStartLocation() {
		mApplication.getLocationManager().onStartLocation();
	}

	protected void onTakePhoto() {
		// Request code 20002 must match the case in onActivityResult. An empty path means no photo
		// can be taken, and the toast is shown instead.
		String path = mBitmapLogic.takePhotoToSys(mSignClock, 20002);
		if (TextUtils.isEmpty(path)) {
			mToast.showToast("无sd卡，请插入sd卡后再试");
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 20002:
			// Any result other than cancel is read from the temp file. Index 0 is stored as the
			// small url and index 1 as the big one, which is also previewed. Fewer than two names
			// leave the draft unchanged.
			if (resultCode != Activity.RESULT_CANCELED) {
				String[] name = mBitmapLogic.onResultPic(mSignClock, FileLogic.PIC_FILE_TEMP, 100);
				if (name!=null&&name.length>=2) {
					if (signed_type==1) {
						mSignItem.getSign_in_urls().setSmall_pic_url(name[0]);
						mSignItem.getSign_in_urls().setBig_pic_url(name[1]);
					}else {
						mSignItem.getSign_out_urls().setSmall_pic_url(name[0]);
						mSignItem.getSign_out_urls().setBig_pic_url(name[1]);
					}
					
					mSignClock.displayImage(name[1]);
				}
			}
			break;

		default:
			break;
		}
	}

	protected void onFailed() {
		mToast.showToast(R.string.sign_failure_prompt);
	}
	
	/**
	 * Experience mode skips the once-a-day gate in isSign; otherwise the same checks run. Latitude
	 * and longitude both exactly 0 count as no location fix, so nothing is uploaded. The list
	 * passed on holds the single url item for the current sign type.
	 */
	protected void onSend() {
		if (SystemConfig.getIntence(mSignClock).isExperience()) {
			ArrayList<ImageUrlItem> imageUrls = new ArrayList<ImageUrlItem>();
			if (signed_type ==1) {
				if (mSignItem.getSign_in_latitude() == 0 && mSignItem.getSign_in_longitude() == 0) {
					mToast.showToast(R.string.sign_no_loc_pic_tips);
					return;
				}
				imageUrls.add(mSignItem.getSign_in_urls());
			}else {
				if (mSignItem.getSign_out_latitude() == 0 && mSignItem.getSign_out_longitude() == 0) {
					mToast.showToast(R.string.sign_no_loc_pic_tips);
					return;
				}
				imageUrls.add(mSignItem.getSign_out_urls());
			}
			mSignClock.onSendTaskMsg(imageUrls);
		}else if (isSign()) {
			ArrayList<ImageUrlItem> imageUrls = new ArrayList<ImageUrlItem>();
			if (signed_type ==1) {
				if (mSignItem.getSign_in_latitude() == 0 && mSignItem.getSign_in_longitude() == 0) {
					mToast.showToast(R.string.sign_no_loc_pic_tips);
					return;
				}
				imageUrls.add(mSignItem.getSign_in_urls());
			}else {
				if (mSignItem.getSign_out_latitude() == 0 && mSignItem.getSign_out_longitude() == 0) {
					mToast.showToast(R.string.sign_no_loc_pic_tips);
					return;
				}
				imageUrls.add(mSignItem.getSign_out_urls());
			}
			mSignClock.onSendTaskMsg(imageUrls);
		}else {
			mToast.showToast("一天只能给一个账号打卡");
		}
		
	}

	public void onUserWorkSigned() {
		byte[] data = null;
		// Runs after the photo upload completes. isWorkDay is sent as 1 or 0 together with the
		// current side's coordinates, address, urls and range. The payload is queued with flag
		// false, unlike the follow-up request after success.
		boolean isWorkDay = WorkDayConfig.getIntence(mSignClock).isWorkDay(mApplication.getSystermTime());
		if (signed_type == 1) {
			data = mJsonManager.getUserWorkSignedJson(Config_id, signed_type, mSignItem.getSign_in_longitude(),
					mSignItem.getSign_in_latitude(), mSignItem.getSign_in_addr(), mSignItem.getSign_in_urls(),
					sign_size, isWorkDay?1:0, mSignItem.getSign_in_range());
		}else {
			data = mJsonManager.getUserWorkSignedJson(Config_id, signed_type, mSignItem.getSign_out_longitude(),
					mSignItem.getSign_out_latitude(), mSignItem.getSign_out_addr(), mSignItem.getSign_out_urls(),
					sign_size, isWorkDay?1:0, mSignItem.getSign_out_range());
		}
		mApplication.getTcpManager().onAddSendData(false, data);
	}

	protected void onRevUserWorkSigned(String json) {
		// The dialog closes on every reply. Success needs a result below 20000 and a signed type
		// matching this screen. For example, a reply of type 2 to a sign-in screen with result 0
		// falls to the generic failure toast.
		mSignClock.onCancelDialog();
		int result = mJsonManager.getJsonResult(json);
		if (result<20000&&mJsonManager.getJsonSignedType(json) == signed_type) {
			// storedItem is today's stored entry for Config_id, and mSignItem is the draft. If no
			// entry matches, the record is still saved and the screen closes.
			SignItem storedItem = null;
			for (int i = 0; i < mApplication.getSignDayItem().getSignListSize(); i++) {
				SignItem item = mApplication.getSignDayItem().getSignListItem(i);
				if (item.getConfig_id() == Config_id) {
					storedItem = item;
					break;
				}
			}
			// Only the fields of the current side are copied into the stored entry.
			if (storedItem != null) {
				if (signed_type == 1) {
					storedItem.setSign_in_addr(mSignItem.getSign_in_addr());
					storedItem.setSign_in_latitude(mSignItem.getSign_in_latitude());
					storedItem.setSign_in_longitude(mSignItem.getSign_in_longitude());
					storedItem.setSign_in_urls(mSignItem.getSign_in_urls());
				}else {
					storedItem.setSign_out_addr(mSignItem.getSign_out_addr());
					storedItem.setSign_out_latitude(mSignItem.getSign_out_latitude());
					storedItem.setSign_out_longitude(mSignItem.getSign_out_longitude());
					storedItem.setSign_out_urls(mSignItem.getSign_out_urls());
				}
			}
			// On success the signer is recorded for the daily gate, today's sign info is
			// requested, result 1020 is reported to the caller, and the screen closes.
			save();
			byte[] data = mJsonManager.getTodaySignedInfo();
			mApplication.getTcpManager().onAddSendData(true, data);
			mSignClock.setResult(1020);
			mToast.showToast(R.string.sign_success_prompt);
			mSignClock.finish();
		}else {
			if (result == 20048) {
				mToast.showToast(R.string.team_space_limit);
			}else if (result == 20050) {
				mToast.showToast(R.string.sign_failure_not_in_prompt);
			}else if (result == 20052) {
				mToast.showToast(R.string.sign_failure_is_in_prompt);
			}else if (result == 20053) {
				mToast.showToast(R.string.sign_failure_is_out_prompt);
			}else {
				mToast.showToast(R.string.sign_failure_prompt);
			}
		}
		
	}

	protected void onRevGetLocation(Intent data) {
		// Without a location item the failure text is shown, and the draft keeps its previous
		// values.
		LocationItem mItem = data.getParcelableExtra("org.team.data.Location.item");
		if (mItem!=null) {
			LotItem mLotItem = new LotItem();
			int range = onLotItem(mItem, mLotItem);
			mSignClock.onShowLocationAddr(mLotItem.getLocation());
			if (signed_type == 1) {
				mSignItem.setSign_in_addr(mLotItem.getLocation());
				mSignItem.setSign_in_latitude(mLotItem.getLatitude());
				mSignItem.setSign_in_longitude(mLotItem.getLongitude());
				mSignItem.setSign_in_range(range);
			}else {
				mSignItem.setSign_out_addr(mLotItem.getLocation());
				mSignItem.setSign_out_latitude(mLotItem.getLatitude());
				mSignItem.setSign_out_longitude(mLotItem.getLongitude());
				mSignItem.setSign_out_range(range);
			}
			// range 1 means points exist but the fix is outside all of them, which shows the
			// warning.
			mSignClock.onSetVisibility(range == 0 ? View.INVISIBLE : View.VISIBLE);
		}else {
			mSignClock.onShowLocationAddr(mSignClock.getString(R.string.location_failure_prompt));
		}
	}
	
	/**
	 * s is the margin left inside a point's effective radius. Among points with s > 0, the
	 * largest margin wins, and its configured name and coordinates replace the device's.
	 */
	private int onLotItem(LocationItem mItem, LotItem mLotItem){
		ConfigItem data = WorkDayConfig.getIntence(mApplication).getConfigMap(sys_year);
		// range stays 0 when the year has no points or when a point matched. It becomes 1 only
		// when points exist and none contains the fix.
		int range = 0;
		if (data.getLocationSize()!=0) {
			float maxMargin = 0;
			LatLng latLng = new LatLng(mItem.getLatitude(),mItem.getLongitude());
			TeamLog.showErrorLog("", "getAddress:" + mItem.getAddress());
			for (int i = 0; i < data.getLocationSize(); i++) {
				LotItem item = data.getLocationItem(i);
				LatLng mLatLng = new LatLng(item.getLatitude(), item.getLongitude());
				// The distance is in meters, and s is how far inside the effective radius the fix
				// lies. For example, effective 200 at 150 m gives s 50 and effective 100 at 20 m
				// gives s 80, so the second point wins. An s of exactly 0, on the edge, is not
				// accepted.
				float dis = AMapUtils.calculateLineDistance(latLng, mLatLng);
				float s = item.getEffective() - dis;
				TeamLog.showErrorLog("", "--------getLocation:" + item.getLocation());
				TeamLog.showErrorLog("", "dis:" + dis);
				TeamLog.showErrorLog("", "getEffective:" + item.getEffective());
				if (s>0) {
					if (maxMargin == 0) {
						mLotItem.setLocation(item.getLocation());
						mLotItem.setLatitude(item.getLatitude());
						mLotItem.setLongitude(item.getLongitude());
						maxMargin = s;
					}else if (maxMargin<s) {
						mLotItem.setLocation(item.getLocation());
						mLotItem.setLatitude(item.getLatitude());
						mLotItem.setLongitude(item.getLongitude());
						maxMargin = s;
					}
				}
			}
			// maxMargin stays 0 only when no point had s > 0, because any accepted s is positive.
			if (maxMargin == 0) {
				mLotItem.setLocation(mItem.getAddress());
				mLotItem.setLatitude(mItem.getLatitude());
				mLotItem.setLongitude(mItem.getLongitude());
				range = 1;
			}
			
		}else {
			// With no configured points the device address is used and range stays 0, so no
			// warning appears.
			mLotItem.setLocation(mItem.getAddress());
			mLotItem.setLatitude(mItem.getLatitude());
			mLotItem.setLongitude(mItem.getLongitude());
		}
		return range;
	}
	
	/**
	 * MODE_PRIVATE without append replaces the file, so it holds only the latest line of date,
	 * team id and user id. Write errors are only printed, and the success path continues.
	 */
	private void save() {
		String date = mDateLogic.getDate(mApplication.getSystermTime() * 1000L, "yyyy-MM-dd");
		String Sign = date + ":" + mApplication.getUserInfo().getTeamId() + ":" 
				+ mApplication.getUserInfo().getUserId() + '\n';
		try (FileOutputStream out = mSignClock.openFileOutput("add_sign_info.txt",
				Context.MODE_PRIVATE)) {
			out.write(Sign.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false only when today's line names a different team or user, or when reading fails;
	 * a missing file allows signing. The first line starting with today's date is compared, and
	 * readLine drops the newline that save appended, so the line can equal currentSign. For
	 * example, today's line for team 3 user 7 blocks user 8 but not user 7.
	 */
	private boolean isSign() {
		boolean isSign = true;
		String date = mDateLogic.getDate(mApplication.getSystermTime() * 1000L, "yyyy-MM-dd");
		try (FileInputStream inputStream = mSignClock.openFileInput("add_sign_info.txt");
				InputStreamReader mReader = new InputStreamReader(inputStream);
				BufferedReader br = new BufferedReader(mReader)) {
			String Sign = "";
			String line = "";
			while ((line = br.readLine()) != null) {
				if (line.startsWith(date)) {
					Sign = line;
					break;
				}
			}
			
			String currentSign = date + ":" + mApplication.getUserInfo().getTeamId() + ":" 
					+ mApplication.getUserInfo().getUserId();
			
			if (!TextUtils.isEmpty(Sign) && !Sign.equals(currentSign)) {
				isSign = false;
			}
		} catch (FileNotFoundException fnfE) {
	
		} catch (IOException ioE) {
			// Read errors block signing, unlike a missing file.
			isSign = false;
		}
		
		return isSign;
	}
}
