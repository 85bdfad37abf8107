/*
 * Department picker that returns the chosen department id under "Did" with result code 10106,
 * finishing 300 ms after the selection.
 */
package com.quadalix.cn.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quadalix.cn.depart.select.SelectDidActivity;

public class SearchJobDidActivity extends SelectDidActivity {

	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		onShowTitle("选择部门");
	}
	
	@Override
	public void onSelect(final int did) {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("Did", did);
				setResult(10106, data);
				finish();
			}
		}, 300);
		
	}

}
