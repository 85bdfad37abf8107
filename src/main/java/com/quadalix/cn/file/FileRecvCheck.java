/*
 * Shows one file's logo, name and size, and lets a single button either download the file or open
 * it in another app. onCreate turns the extras into a local File called mFile. A path starting
 * with "/" is used as it is; anything else is made absolute against the user's download server and
 * mapped to a fixed name in the app's file folder. Every tap checks mFile.exists() again, so once
 * onDownload has renamed its temp file into place, the same button opens the file. The download
 * runs on a plain thread and posts its progress and final state back through runOnUiThread.
 */
package com.quadalix.cn.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.file.FileItemData;
import com.daxian.riguankong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.team.data.TeamApplication;
import org.team.log.TeamToast;
import org.team.logic.FileLogic;
import org.team.logic.TextLogic;

/**
 * Shows one file ("File_url", "File_size", "File_name"); the button downloads it into the app's
 * file folder (once) and opens it with another app. A path starting with "/" is a local file.
 */
public class FileRecvCheck extends MyActivity {

	/**
	 * Indexed by the FileLogic file type, so types 0 to 3 pick these logos in this order;
	 * onShowFileRow gives any other type the "other" logo.
	 */
	private static final int[] LOGOS = { R.drawable.file_type_logo_doc, R.drawable.file_type_logo_xls,
			R.drawable.file_type_logo_ppt, R.drawable.file_type_logo_pdf };

	private String url, name;
	private File mFile;
	private TextView open_text;
	/**
	 * Set on the UI thread before the download thread starts and cleared on the UI thread after it
	 * ends, so taps during a download neither start a second one nor open a half-written file.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_recv);
		TeamApplication app = (TeamApplication) getApplication();
		url = getIntent().getStringExtra("File_url");
		name = getIntent().getStringExtra("File_name");
		// Missing extras become empty strings so the later startsWith, replace and substring calls
		// cannot throw on null; an empty url is then treated as relative to the download server.
		url = url == null ? "" : url;
		name = name == null ? "" : name;
		FileItemData data = new FileItemData();
		data.setFileName(name);
		data.setFileSize(getIntent().getLongExtra("File_size", 0));
		data.setFileType(new FileLogic().getFileType(name));
		// The decor view holds this screen's whole layout, so the same row filler used for list
		// rows finds the logo, name and size views here too.
		onShowFileRow(getWindow().getDecorView(), data);
		if (url.startsWith("/")) {
			mFile = new File(url);
		} else {
			if (!url.startsWith("http")) {
				// A relative path such as "a/b.doc" becomes the download url plus "/a/b.doc"; a
				// url that already starts with "http", https included, is kept as it is.
				url = app.getUserInfo().getHttp_server_download_url() + "/" + url;
			}
			// getExternalFilesDir returns null when external storage is not available, so the
			// internal files folder is used instead.
			File dir = getExternalFilesDir("file");
			if (dir == null) {
				dir = new File(getFilesDir(), "file");
			}
			// Prefixing the getMD5 value of the full url keeps two different urls that share a
			// file name apart, and replacing '/' keeps the name a single path segment. The same
			// url always maps to the same file, which is why a later visit can open the file
			// without downloading it again.
			mFile = new File(dir, TextLogic.getIntent().getMD5(url) + "_" + name.replace('/', '_'));
		}
		open_text = (TextView) findViewById(R.id.open_text);
		open_text.setText(mFile.exists() ? "打开文件" : "下载文件");
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both the back image and the open text; any id other than
				// open_text finishes the screen.
				if (v.getId() != R.id.open_text) {
					finish();
				} else if (mFile.exists()) {
					onOpenFile();
				} else if (!isLoading) {
					onDownload();
				}
			}
		};
		open_text.setOnClickListener(listener);
		findViewById(R.id.back_image).setOnClickListener(listener);
	}

	/** Fills the logo, name and size views of a file row (list_job_file_item) or of this screen. */
	public static void onShowFileRow(View view, FileItemData data) {
		// For example, type 3 shows LOGOS[3], while -1 or 4 shows file_type_logo_other; the size
		// text comes from FileLogic.getFormetFileSize.
		int type = data.getFileType();
		((ImageView) view.findViewById(R.id.file_logo_img)).setImageResource(type >= 0 && type < LOGOS.length ? LOGOS[type] : R.drawable.file_type_logo_other);
		((TextView) view.findViewById(R.id.file_name_text)).setText(data.getFileName());
		((TextView) view.findViewById(R.id.file_size_text)).setText(new FileLogic().getFormetFileSize(data.getFileSize()));
	}

	/** Opens this screen for one file. */
	public static void onStartFile(Activity activity, FileItemData data) {
		// The extra keys must match the ones onCreate reads; the item's file path goes in as
		// "File_url", so a local path starting with "/" is opened without any download.
		Intent intent = new Intent(activity, FileRecvCheck.class);
		intent.putExtra("File_url", data.getFilePath());
		intent.putExtra("File_size", data.getFileSize());
		intent.putExtra("File_name", data.getFileName());
		activity.startActivity(intent);
	}

	private void onDownload() {
		isLoading = true;
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				// Writing to a ".tmp" sibling and renaming only after the stream has ended means
				// mFile exists only when complete, so an interrupted download is never opened as
				// the file.
				File temp = new File(mFile.getPath() + ".tmp");
				try {
					mFile.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					// getContentLength gives -1 when the server sends no length; the total > 0
					// check then skips the percentage, and the label keeps its text until the end.
					long total = conn.getContentLength();
					try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(temp)) {
						byte[] buffer = new byte[8192];
						long done = 0;
						// read returns -1 at the end of the stream, which stops the loop; each
						// chunk of up to 8192 bytes is written as it arrives.
						for (int len; (len = in.read(buffer)) > 0;) {
							out.write(buffer, 0, len);
							done += len;
							if (total > 0) {
								// For example, 4096 of 8192 bytes gives 4096*100/8192 = 50; the
								// long arithmetic keeps done*100 from overflowing on large files.
								onShowText("正在下载 " + done * 100 / total + "%");
							}
						}
					}
					conn.disconnect();
					// renameTo returns false instead of throwing, and that false is reported as a
					// failed download in the same way as an exception.
					ok = temp.renameTo(mFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs on every path: after a successful rename the temp path no longer
				// exists, and after a failure it removes the partial file.
				temp.delete();
				final boolean success = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// isLoading is cleared here on the UI thread, after the label is chosen by
						// outcome, so the next tap either opens the file or retries the download.
						isLoading = false;
						open_text.setText(success ? "打开文件" : "下载文件");
						if (success) {
							onOpenFile();
						} else {
							TeamToast.getToast(FileRecvCheck.this).showToast("下载失败");
						}
					}
				});
			}
		}.start();
	}

	/**
	 * The download thread may not touch views itself, so each progress text is posted to the UI
	 * thread.
	 */
	private void onShowText(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				open_text.setText(text);
			}
		});
	}

	private void onOpenFile() {
		String ext = name.substring(name.lastIndexOf('.') + 1);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		// A file:// uri is refused from API 24 unless this check is off.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mFile), mime == null ? "*/*" : mime);
		// NEW_TASK lets the viewer start in its own task, and the read grant lets it read the uri
		// it is given.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			TeamToast.getToast(this).showToast("没有可以打开该文件的应用");
		}
	}
}
