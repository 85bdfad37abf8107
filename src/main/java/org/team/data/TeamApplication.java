/*
 * Holds the app-wide objects for the life of the process: onCreate builds the TCP manager, the
 * SQLite helper, the login and user records and the shared data holders once, and other code
 * reaches them through the getters. It also binds PushService and keeps a server clock that
 * TcpManager sets from login and time packets.
 */
package org.team.data;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.clientlib.teamjni.ClientAPI;
import com.daxian.riguankong.cn.push.PushService;
import com.quadalix.cn.apply.data.ApplyData;
import com.quadalix.cn.depart.DepartData;
import com.quadalix.cn.dx.task.TemplateData;
import com.quadalix.cn.help.HelpInfo;
import com.quadalix.cn.job.JobClassData;
import com.quadalix.cn.login.LoginItem;
import com.quadalix.cn.sign.SignDayItem;

public class TeamApplication extends Application {

	private ActivityStack mActivityStack;
	private TcpManager mTcpManager;
	private ClientAPI mClientAPI;
	private SQLiteHelper mSQLiteHelper;
	private LoginItem mLoginItem;
	private UserInfo mUserInfo;
	private JobClassData mJobClassData;
	private DepartData mDepartData;
	private SignDayItem mSignDayItem;
	private LocationManager mLocationManager;
	private HelpInfo mHelpInfo;
	private TemplateData mTemplateData;
	private ApplyData mApplyData;
	private PushConnection mConnection;

	/** Server time in seconds at the last sync and the local millis of it; both 0 (before a sync) give the local time. */
	private long mServerTime = 0;
	private long mSyncMillis = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		mActivityStack = new ActivityStack();
		mClientAPI = new ClientAPI();
		mTcpManager = new TcpManager(this);
		mSQLiteHelper = new SQLiteHelper(this);
		mLoginItem = new LoginItem();
		mUserInfo = new UserInfo();
		mJobClassData = new JobClassData();
		mDepartData = new DepartData();
		mSignDayItem = new SignDayItem();
		mLocationManager = new LocationManager(this);
		mHelpInfo = new HelpInfo();
		mTemplateData = new TemplateData();
		mApplyData = new ApplyData();
		mConnection = new PushConnection();
		// BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
		// PushConnection, so getNotificationService returns null until then.
		bindService(new Intent(this, PushService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	public ActivityStack getExitOrAnnul() {
		return mActivityStack;
	}

	public TcpManager getTcpManager() {
		return mTcpManager;
	}

	public ClientAPI getClientAPI() {
		return mClientAPI;
	}

	public SQLiteHelper getSQLiteHelper() {
		return mSQLiteHelper;
	}

	public LoginItem getLoginItem() {
		return mLoginItem;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public JobClassData getJobClassData() {
		return mJobClassData;
	}

	public DepartData getDepartData() {
		return mDepartData;
	}

	public SignDayItem getSignDayItem() {
		return mSignDayItem;
	}

	public LocationManager getLocationManager() {
		return mLocationManager;
	}

	public HelpInfo getHelpInfo() {
		return mHelpInfo;
	}

	public TemplateData getTemplateData() {
		return mTemplateData;
	}

	public ApplyData getApplyData() {
		return mApplyData;
	}

	public PushConnection getConnection() {
		return mConnection;
	}

	/** Server time in seconds, advanced by the local clock since the last sync. */
	public long getSystermTime() {
		// Adds the whole seconds passed locally; e.g. a sync at 1000 s and 2500 ms later gives
		// 1002. Before any sync both fields are 0, so the result is the local time in seconds.
		return mServerTime + (System.currentTimeMillis() - mSyncMillis) / 1000;
	}

	public void setSystermTime(long server_time) {
		// Both are set together so the elapsed time counts from this sync.
		mServerTime = server_time;
		mSyncMillis = System.currentTimeMillis();
	}

	/** The binding to PushService; its binder gives connectLogin. */
	public class PushConnection implements ServiceConnection {

		private PushService.PushBinder mBinder;

		public PushService.PushBinder getNotificationService() {
			return mBinder;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only a PushBinder is kept; any other binder leaves mBinder as it was.
			if (service instanceof PushService.PushBinder) {
				mBinder = (PushService.PushBinder) service;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the service goes away, so callers must check for null.
			mBinder = null;
		}
	}
}
