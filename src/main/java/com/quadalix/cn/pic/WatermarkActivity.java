/*
 * Builds the mark text once in onCreate from the app's system time and the user's nick name, and
 * shows it beside the picture. Back and 完成 share one listener, and only 完成 sets a result, which it
 * does before finish.
 */
package com.quadalix.cn.pic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.daxian.riguankong.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.team.data.TeamApplication;

/**
 * Shows a camera photo ("path", "small_path") with the time and user name; "完成" draws that mark
 * into new copies and answers 12026 with their "path" and "small_path".
 */
public class WatermarkActivity extends MyActivity {

	private String path, small_path, mark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_watermark);
		path = getIntent().getStringExtra("path");
		small_path = getIntent().getStringExtra("small_path");
		TeamApplication app = (TeamApplication) getApplication();
		// The system time is in seconds; 1000L turns it into milliseconds as a long.
		mark = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(app.getSystermTime() * 1000L))
				+ " " + app.getUserInfo().getNick_name();
		((TextView) findViewById(R.id.mark_text)).setText(mark);
		new BitmapLogic().displayImage((ImageView) findViewById(R.id.pic_image), path, 0);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.complete_text) {
					onComplete();
				}
				finish();
			}
		};
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.complete_text).setOnClickListener(listener);
	}

	private void onComplete() {
		// Copies at quality 100; if copying fails, the caller still gets the original paths,
		// unmarked.
		String[] paths = new BitmapLogic().onCopyPic(this, path, 100, mark);
		Intent data = new Intent();
		data.putExtra("small_path", paths != null ? paths[0] : small_path);
		data.putExtra("path", paths != null ? paths[1] : path);
		setResult(12026, data);
	}
}
