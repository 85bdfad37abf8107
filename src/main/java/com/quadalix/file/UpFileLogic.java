/*
 * Runs uploads on a new thread per onStartUp call: each picture URL and file path goes through
 * onUpFile, which posts a local file's bytes to the user's upload URL and returns the server's
 * download URL, and returns any other value unchanged. The lists are changed in place on that
 * thread, so callers should read them only after onComplete. Progress, completion and failure are
 * posted through a main-looper Handler; after a failure some items may already hold URLs while
 * later ones keep their paths.
 */
package com.quadalix.file;

import android.os.Handler;
import android.os.Looper;

import com.quadalix.imageloader.ImageUrlItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONObject;
import org.team.data.TeamApplication;
import org.team.data.UserInfo;
import org.team.logic.TextLogic;

/**
 * Uploads local files (paths starting with "/") to the user's upload URL off the main thread and
 * replaces each path by its download URL: download url + "/" + team id + "/" + stored name.
 */
public class UpFileLogic {

	private TeamApplication mApp;
	/**
	 * Bound to the main looper, so callbacks run on the main thread whichever thread posts them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpFileLogic(TeamApplication app) {
		mApp = app;
	}

	public void onStartUp(ArrayList<ImageUrlItem> pics, OnUpFileListener listener) {
		onStartUp(pics, null, listener);
	}

	/** Pictures (small, then big) then files, one by one; any failure stops the rest. */
	public void onStartUp(final ArrayList<ImageUrlItem> pics, final ArrayList<FileItemData> files, final OnUpFileListener listener) {
		// onStarted runs on the caller's thread before the worker starts.
		listener.onStarted();
		new Thread() {
			public void run() {
				try {
					// index counts every slot, not only uploaded ones: with two pictures and one
					// file, the first picture's small and big are 0 and 1, the second's 2 and 3,
					// the file 4, even when some already hold URLs.
					int index = 0;
					for (int i = 0; pics != null && i < pics.size(); i++) {
						ImageUrlItem item = pics.get(i);
						item.setSmall_pic_url(onUpFile(item.getSmall_pic_url(), index++, listener));
						item.setBig_pic_url(onUpFile(item.getBig_pic_url(), index++, listener));
					}
					for (int i = 0; files != null && i < files.size(); i++) {
						files.get(i).setFilePath(onUpFile(files.get(i).getFilePath(), index++, listener));
					}
					mHandler.post(new Runnable() {
						public void run() {
							listener.onComplete();
						}
					});
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						public void run() {
							listener.onFailed();
						}
					});
				}
			}
		}.start();
	}

	/** Uploads one local file and returns its download URL; anything else is returned as it is. */
	private String onUpFile(String path, final int index, final OnUpFileListener listener) throws Exception {
		// Only absolute local paths are uploaded; null and non-path values pass through, so
		// rerunning a partly uploaded list skips the finished entries.
		if (path == null || !path.startsWith("/")) {
			return path;
		}
		File file = new File(path);
		UserInfo info = mApp.getUserInfo();
		// Only the file name is encoded; the team and user ids go into the query as they are.
		HttpURLConnection conn = (HttpURLConnection) new URL(info.getHttpUploadUrl() + "?team_id=" + info.getTeamId()
				+ "&user_id=" + info.getUserId() + "&file_name=" + TextLogic.getIntent().enCodeUrl(file.getName())).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			final long len = file.length();
			// Fixed-length streaming sends the size up front, so the connection does not buffer
			// the whole file in memory.
			conn.setFixedLengthStreamingMode(len);
			try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
				byte[] buf = new byte[16384];
				int n, offset = 0;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					offset += n;
					// Copied into a final local for the posted Runnable; one progress callback is
					// posted per chunk of up to 16384 bytes.
					final int o = offset;
					mHandler.post(new Runnable() {
						public void run() {
							listener.onProgress(index, o, len);
						}
					});
				}
			}
			// Any status other than 200 throws, which stops the whole run and reports onFailed.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload http " + conn.getResponseCode());
			}
			JSONObject json;
			try (Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8")) {
				// The \A delimiter reads the whole body as one token; an empty body makes next()
				// throw.
				json = new JSONObject(scanner.useDelimiter("\\A").next());
			}
			// A missing result counts as 20000, so the reply must carry a result below 20000 to
			// succeed.
			if (json.optInt("result", 20000) >= 20000) {
				throw new IOException("upload result " + json.optInt("result"));
			}
			// For example, a stored name a.jpg for team 7 gives the download URL followed by
			// /7/a.jpg.
			return info.getHttp_server_download_url() + "/" + info.getTeamId() + "/" + json.getString("file_name");
		} finally {
			// disconnect runs on success and on failure alike.
			conn.disconnect();
		}
	}
}
