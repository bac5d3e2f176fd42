/*
 * Static information screen: onCreate registers it with BaseMainApp, loads the about-us layout,
 * and shows the title bar with a back arrow that closes it. The title text is taken from
 * R.string.set_set.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;

public class AboutUsActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_about_us);
		
		initView();
	}

	private void initView() {
		// Uses the title_left_back id, not the title_left_del used by the login screens.
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		TextView titleTV = (TextView) findViewById(R.id.title_content_text);
		backBtn.setVisibility(View.VISIBLE);
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(getString(R.string.set_set));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
