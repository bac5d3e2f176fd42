/*
 * Shows one OrderStatusFrag, created with type 4, in R.id.fragLayout under a header with a back
 * button. initFragment reuses a fragment already in that container and adds a new one only when
 * none is found. onResume then flags the fragment and calls refreshData each time the screen comes
 * back.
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
 * 复用OrderStatusFrag，传入type=4.
 */
public class OrderCommentActivity extends FragmentActivity {
	private OrderStatusFrag orderStatusFrag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_canceled_order);
		initHeadView();
		initFragment();
	}

	private void initHeadView(){
		TextView contentTV = (TextView)findViewById(R.id.title_content_text);
		ImageView backBtn = (ImageView)findViewById(R.id.title_left_back);
		contentTV.setVisibility(View.VISIBLE);
		contentTV.setText(getString(R.string.order_comment_title));
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initFragment(){
		FragmentManager fragManager = getSupportFragmentManager();
		// On recreation the system has restored the list: reuse it rather than add a second.
		orderStatusFrag = (OrderStatusFrag) fragManager.findFragmentById(R.id.fragLayout);
		if (orderStatusFrag != null) {
			return;
		}
		// commit runs the add later, but the field is already set, so onResume can use it at once.
		FragmentTransaction transaction = fragManager.beginTransaction();
		orderStatusFrag = new OrderStatusFrag(this,4);
		transaction.add(R.id.fragLayout,orderStatusFrag,null);
		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// As with the visible page in MyOrderListActivity, the flag is set before refreshData on
		// every resume, not only the first.
		orderStatusFrag.setNeedRefresh(true);
		orderStatusFrag.refreshData();
	}
}
