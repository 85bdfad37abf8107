/*
 * A process-wide counter held in one static instance; getIntent ignores its context argument. Each
 * send records its time and raises the count, and onRevHeartbeat sets the count back to zero.
 * Every access is synchronized, so several threads can share it.
 */
package com.quadalix.net;

import android.content.Context;

/** Heartbeats (1004) sent and not yet answered, and when the last one was sent. */
public class Heartbeat {

	private static Heartbeat mHeartbeat = new Heartbeat();

	private int mSize = 0;
	private long mTime = 0;

	public static Heartbeat getIntent(Context mContext) {
		return mHeartbeat;
	}

	public synchronized int getHeartbeatSize() {
		return mSize;
	}

	public synchronized long getHeartbeatTime() {
		return mTime;
	}

	/** One more beat sent at time (millis). */
	public synchronized void setHeartbeat(long time) {
		mTime = time;
		mSize++;
	}

	/** An answer (or a new connection): nothing is unanswered. */
	public synchronized void onRevHeartbeat() {
		mSize = 0;
	}
}
