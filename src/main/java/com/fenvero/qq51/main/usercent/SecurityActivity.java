/*
 * Shows the account-security menu with a title-bar back button. modifyLoginPwd and emailCheck open
 * the password and email screens. They take the clicked View, the signature used by layout onClick
 * attributes, and nothing in this class calls them.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;

public class SecurityActivity extends Activity implements View.OnClickListener {
	public static final String TAG = SecurityActivity.class.getSimpleName();
	private ImageView ivBack;
	private TextView tvTitleContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_security);
		initView();

	}

	private void initView() {
		initTitleView();
	}

	private void initTitleView() {
		ivBack = (ImageView) findViewById(R.id.title_left_back);
		tvTitleContent = (TextView) findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitleContent.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		// The title text is set after the back button's listener; the order makes no difference.
		tvTitleContent.setText(getString(R.string.member_center_security));
	}

	public void modifyLoginPwd(View view) {
		Intent intent = new Intent(this, UserModifyPwdActivity.class);
		startActivity(intent);
	}

	public void emailCheck(View view) {
		Intent intent = new Intent(this, UserModifyEmailActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button is the only view routed through this listener; any other id falls
		// through to default and nothing happens.
		case R.id.title_left_back:
			finish();
			break;

		default:
			break;
		}

	}
}
