/*
 * Shows cancelled orders by hosting a single OrderStatusFrag in R.id.fragLayout. onCreate sets up
 * the title bar and creates or reuses the fragment, and onResume then asks it for fresh data on
 * every return to the screen. Because onCreate always runs before onResume and initFragment always
 * assigns the field, orderStatusFrag is non-null when onResume reads it.
 */
package com.fenvero.qq51.main.usercent;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.main.frag.OrderStatusFrag;

/**
 * 已取消订单自定义订单列表
 */

public class CancelOrderActivity extends FragmentActivity {

	private OrderStatusFrag orderStatusFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_canceled_order);

		initHeadView();
		initFragment();
	}

	// 加载头布局
	private void initHeadView() {
		TextView contentTV = (TextView) findViewById(R.id.title_content_text);
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		contentTV.setVisibility(View.VISIBLE);
		contentTV.setText(getString(R.string.order_canceled_title));
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    @Override
    protected void onResume() {
        super.onResume();
	// The flag is raised right before refreshData on every resume, including the first one after
	// onCreate.
	orderStatusFrag.setNeedRefresh(true);
        orderStatusFrag.refreshData();
    }
	// 加载fragment到界面
	private void initFragment() {
		FragmentManager manager = getSupportFragmentManager();
		// On recreation the system has restored the list: reuse it rather than add a second.
		orderStatusFrag = (OrderStatusFrag) manager.findFragmentById(R.id.fragLayout);
		if (orderStatusFrag != null) {
			return;
		}
		FragmentTransaction transaction = manager.beginTransaction();
		orderStatusFrag = new OrderStatusFrag(
				CancelOrderActivity.this, 100);
		// The commit is asynchronous, so the fragment is attached later, not by the time
		// initFragment returns.
		transaction.add(R.id.fragLayout, orderStatusFrag, null);
		transaction.commit();
	}
}
