/*
 * Reacts to clock ticks, time changes and connectivity changes, and owns the network upkeep they
 * trigger. One lazily created instance holds a single AlarmReceiver registered on the application
 * for those three actions. It also offers the actions taken in response: starting PushService and
 * logging into it with the first stored account, sending heartbeats through the TCP manager, and
 * requesting the system time. It starts or restarts the state TCP connection only when
 * SystemConfig reports a login; experience users get an "org.team.data.Experience.Action"
 * broadcast instead of a connection.
 */
package com.quadalix.cn.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.quadalix.net.Heartbeat;
import com.daxian.riguankong.cn.push.PushService;

import org.team.data.TeamApplication;
import org.team.system.AndroidSystem;
import org.team.system.SystemConfig;

public class AlarmLogic {

	/**
	 * Created on the first getInstance call; every later call returns this object and ignores its
	 * Context argument.
	 */
	private static AlarmLogic mAlarmLogic;
	
	private TeamApplication mApplication;
	private LoginJsonManager mLoginJsonManager;
	private AlarmReceiver receiver;
	
	/**
	 * 构造方法
	 * @param mContext
	 */
	private AlarmLogic(Context mContext){
		// The application context is kept instead of the caller's context, so the long-lived
		// singleton never holds on to an Activity.
		mApplication = (TeamApplication) mContext.getApplicationContext();
		mLoginJsonManager = new LoginJsonManager(mApplication.getClientAPI());
	}
	
	/**
	 * 获取类的实例化对象
	 * 
	 * @param mContext
	 * @return
	 */
	public static AlarmLogic getInstance(Context mContext) {
		if (mAlarmLogic == null) {
			mAlarmLogic = new AlarmLogic(mContext);
		}
		return mAlarmLogic;
	}
	
	/**
	 * 注册广播接收器
	 */
	public synchronized void onRegisterReceiver() {
		// Unregistering first keeps at most one receiver registered, so calling this twice never
		// delivers each broadcast twice.
		onUnregisterReceiver();
		// ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code,
		// which is why this filter is built at runtime rather than declared statically.
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new AlarmReceiver();
		mApplication.registerReceiver(receiver, filter);
	}
	
	/**
	 * 关闭广播接收器
	 */
	public synchronized void onUnregisterReceiver() {
		// The null check turns repeated unregister calls into no-ops, and clearing the field lets
		// onRegisterReceiver run again.
		if (receiver != null) {
			mApplication.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	/**
	 * Returns true only when it had to start PushService, so callers can tell a fresh start from a
	 * service that was already running; the running check matches the service by its fully
	 * qualified class name.
	 */
	public boolean onStartPush(){
		boolean isStart = false;
		boolean isServiceStarted = AndroidSystem.getIntent().isServiceStarted(mApplication,
				"com.daxian.riguankong.cn.push.PushService");
		if (!isServiceStarted) {
			mApplication.startService(new Intent(mApplication, PushService.class));
			isStart = true;
		}
		return isStart;
	}
	
	/** 发送心跳数据 */
	public void onSendHeartbeat() {
		// A heartbeat count above 3 triggers a state-TCP reconnect instead of another send;
		// otherwise at most one heartbeat goes out per 25 s. Example: last send at t=0, a call at
		// t=20 s sends nothing, and a call at t=60 s sends and restamps the time.
		if (Heartbeat.getIntent(mApplication).getHeartbeatSize() > 3) {
			onStartStateTcp();
		} else if (System.currentTimeMillis()
				- Heartbeat.getIntent(mApplication).getHeartbeatTime() > 25 * 1000) {
			// The time is stamped before the data is queued, so a second call within 25 s skips
			// even if this send is still pending.
			Heartbeat.getIntent(mApplication).setHeartbeat(System.currentTimeMillis());
			byte [] data = mLoginJsonManager.getHeartbeat();
			mApplication.getTcpManager().onAddSendData(false, data);
		}
	}
	
	/**
	 * Only the first stored account is used; with no stored account nothing happens, and any
	 * exception from connectLogin is printed and swallowed.
	 */
	protected void onLoginPush(){
		//登录消息推送服务器
		LoginData data = new LoginData();
		mApplication.getSQLiteHelper().queryLoginInfo(mApplication, data);
		if (data.getEmailListSize() > 0) {
			String Email = data.getEmailListItem(0);
			LoginItem item = data.getEmailMap(Email);
			try {
				mApplication.getConnection().getNotificationService().connectLogin(item.getTeamId(), 
						item.getUserId(), item.getPassword(), item.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void onNetworkInfoState(){
		ConnectivityManager cm = (ConnectivityManager)mApplication.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// A device without a radio (a wifi-only tablet) has no mobile info: its state stays null
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State wifiState = wifi == null ? null : wifi.getState();
		State mobileState = mobile == null ? null : mobile.getState();

        // This branch runs when Wi-Fi is connected, or when Wi-Fi is known but down while mobile
        // is connected. Example: a Wi-Fi-only tablet with Wi-Fi DISCONNECTED has a null mobile
        // state, so it matches neither branch and nothing is done.
        if ((wifiState != null && mobileState != null
                && State.CONNECTED != wifiState && State.CONNECTED == mobileState)
           ||(wifiState != null && State.CONNECTED == wifiState)){
        	// A service that was already running is logged in here; a service started just now is
        	// not logged in by this method.
        	if(!onStartPush()){
        		onLoginPush();
        	}
        	onStartStateTcp();
        	
        } else if (wifiState != null && mobileState != null
                && State.CONNECTED != wifiState && State.CONNECTED != mobileState) {
        	if(SystemConfig.getIntence(mApplication).isLogin()){
        		if(!SystemConfig.getIntence(mApplication).isExperience()){
        			mApplication.getTcpManager().onStartRestartThread();
        		} else {
        			Intent intent=new Intent("org.team.data.Experience.Action");
        			mApplication.sendBroadcast(intent);
        		}
        	}
        }
	}
	

	protected void onTimeChanged(){
		// The time request is queued with true as the first argument, while onSendHeartbeat queues
		// with false.
		byte[] data = mLoginJsonManager.getSyStemTime();

		mApplication.getTcpManager().onAddSendData(true, data);
	}
	
	protected void onStartStateTcp(){
		if(SystemConfig.getIntence(mApplication).isLogin()){
			if(!SystemConfig.getIntence(mApplication).isExperience()){
				mApplication.getTcpManager().onStartStateTcp();
			} else {
				Intent intent=new Intent("org.team.data.Experience.Action");
				mApplication.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Unlike onStartStateTcp, this has no experience-mode check, so a logged-in experience user
	 * also reaches the TCP manager.
	 */
	protected void onStartRestart(){
		if(SystemConfig.getIntence(mApplication).isLogin()){
			mApplication.getTcpManager().onStartStateTcp();
		} 
	}
	
}
