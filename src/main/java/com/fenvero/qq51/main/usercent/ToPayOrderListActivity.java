/*
 * Hosts the order list fragment for unpaid orders, created with argument 0, under a title and back
 * button. initFragment either reuses the fragment the system restored or adds a new one to
 * fragLayout. onResume flags it and reloads it each time the screen returns.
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
 * 未付款订单
 */
public class ToPayOrderListActivity extends FragmentActivity {

	private OrderStatusFrag orderStatusFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		// Uses the same layout_canceled_order layout as the other order list screens, with
		// fragLayout as the fragment container.
		setContentView(R.layout.layout_canceled_order);
		initHeadView();
		// Must run in onCreate, before onResume dereferences orderStatusFrag.
		initFragment();
	}

	private void initHeadView() {
		TextView contentTV = (TextView) findViewById(R.id.title_content_text);
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		contentTV.setVisibility(View.VISIBLE);
		contentTV.setText(getString(R.string.order_to_pay_title));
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
		// Runs on every resume, including the first one after onCreate, so the list reloads after
		// the user returns from payment or an order's details.
		orderStatusFrag.setNeedRefresh(true);
		orderStatusFrag.refreshData();
	}
	private void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// On recreation the system has restored the list: reuse it rather than add a second.
		orderStatusFrag = (OrderStatusFrag) fm.findFragmentById(R.id.fragLayout);
		if (orderStatusFrag != null) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		// The argument 0 is the only setting, besides the title, that separates this screen from
		// the accept and comment list screens.
		orderStatusFrag = new OrderStatusFrag(this, 0);
		ft.add(R.id.fragLayout, orderStatusFrag, null);
		ft.commit();

	}
}
