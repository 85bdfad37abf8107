/*
 * One UpFileLogic.onStartUp run calls onStarted, then onProgress per chunk sent, then exactly one
 * of onComplete or onFailed.
 */
package com.quadalix.file;

/** Callbacks of UpFileLogic, all on the main thread. */
public interface OnUpFileListener {

	void onStarted();

	void onFailed();

	void onComplete();

	/** offset bytes of len sent of the upload number index (0-based, in upload order). */
	void onProgress(int index, int offset, long len);
}
