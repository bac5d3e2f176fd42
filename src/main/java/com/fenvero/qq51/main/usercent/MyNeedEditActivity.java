package com.fenvero.qq51.main.usercent;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.main.frag.NeedFrag;

/**
 * 编辑我的需求
 */
public class MyNeedEditActivity extends FragmentActivity {

	private NeedFrag needFrag;
	private String jsonStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_edit_my_need);
		// Detail JSON string from MyNeedDetailActivity. It is forwarded as-is to the fragment.
		jsonStr = getIntent().getStringExtra("data");
		initFragment();
	}

	private void initFragment() {
		FragmentManager manager = getSupportFragmentManager();
		// On recreation the system has restored the form: reuse it rather than add a second.
		needFrag = (NeedFrag) manager.findFragmentById(R.id.frameLayout);
		if (needFrag != null) {
			return;
		}
		FragmentTransaction transaction = manager.beginTransaction();
		needFrag = new NeedFrag(2);
		// The data joins the arguments NeedFrag keeps its mode in.
		Bundle args = needFrag.getArguments();
		args.putString("data", jsonStr);
		// Arguments are attached before commit, so NeedFrag can read them once it is created.
		needFrag.setArguments(args);
		transaction.add(R.id.frameLayout, needFrag, null);
		transaction.commit();
	}
}
