/*
 * Shows the "paid" layout with the pay title and a back arrow. The back arrow is wired to this
 * activity, but onClick's switch has only a default case, so clicks change nothing.
 */
package com.fenvero.qq51.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;

public class PayResultActivity extends Activity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		this.setContentView(R.layout.layout_order_paid_ok);
		
		initView();
	}
	
	private void initHeadView() {
		TextView tvHeadTitle = (TextView) findViewById(R.id.title_content_text);
		ImageView back = (ImageView)findViewById(R.id.title_left_back);
		
		tvHeadTitle.setVisibility(View.VISIBLE);
		tvHeadTitle.setText(getString(R.string.order_pay_title));
		
		back.setVisibility(View.VISIBLE);
		tvHeadTitle.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}
	
	private void initView() {
		initHeadView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}

}
