/*
 * Shows the help entries in a list filled by SetHelpAdapter, with a back button that closes the
 * screen.
 */
package com.quadalix.cn.help;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quadalix.MyActivity;
import com.daxian.riguankong.R;

public class SetHelpActivity extends MyActivity {

	private SetHelpAdapter mAdapter;
	private ListView help_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		init();
	}
	
	private void init(){
		SetHelpListener listener = new SetHelpListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		help_list = (ListView) findViewById(R.id.help_list);
		// The adapter loads the help text from assets if the application does not hold it yet.
		mAdapter = new SetHelpAdapter(this);
		// A colour of 0 is fully transparent, so tapping a row shows no highlight.
		help_list.setSelector(new ColorDrawable(0));
		help_list.setAdapter(mAdapter);
	}
	
	
	class SetHelpListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	
}
