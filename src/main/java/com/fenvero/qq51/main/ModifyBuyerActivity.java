/*
 * Form screen for the buyer's name, mobile and email: the title bar's back arrow and the save text
 * both go through onClick. Back closes the screen without a result. Save validates the three
 * fields and, only when all of them pass, sends them back to the caller and closes.
 */
package com.fenvero.qq51.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.T;

/**
 * Description: 修改购买人信息（姓名、手机、邮箱）
 * Started by OrderConfigActivity with request code 2; saving returns "name", "mobile" and "email"
 * with result code 2.
 */
public class ModifyBuyerActivity extends Activity implements View.OnClickListener {

	private EditText etName;     //姓名
	private EditText etMobile;   //手机号码
	private EditText etEmail;    //邮箱

	private TextView tvSave;     //保存按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_modify_buyer);
		// Must follow setContentView, since initView looks up views in that layout.
		initView();
	}

	/**
	 * 导航条set
	 */
	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getString(R.string.order_buyer_modify_title));
		imgBack.setOnClickListener(this);
	}

	/**
	 * 界面set
	 */
	private void initView() {
		initHeadView();
		etName = (EditText) findViewById(R.id.etName);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etEmail = (EditText) findViewById(R.id.etEmail);
		tvSave = (TextView) findViewById(R.id.tvSave);
		tvSave.setOnClickListener(this);
	}

	/**
	 * 保存：每项都不能为空，手机和邮箱还要合格式，全部通过才返回
	 */
	private void handleSave() {
		// Trimmed first, so input of only spaces counts as empty.
		String name = etName.getText().toString().trim();
		String mobile = etMobile.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		// The checks run in order and stop at the first failure with one toast: for example, a
		// filled name with a 10-digit mobile gives the phone-format toast, and the email is not
		// checked yet.
		if (!BasicTool.isNotEmpty(name)) {
			T.showShort(this, getString(R.string.order_buyer_name_null));
		} else if (!BasicTool.isNotEmpty(mobile)) {
			T.showShort(this, getString(R.string.order_buyer_mobile_null));
		} else if (!BasicTool.isCellphone(mobile)) {
			T.showShort(this, getString(R.string.user_account_phone_format_wrong));
		} else if (!BasicTool.isNotEmpty(email)) {
			T.showShort(this, getString(R.string.order_buyer_email_null));
		} else if (!BasicTool.isEmail(email)) {
			T.showShort(this, getString(R.string.user_account_email_format_wrong));
		} else {
			// Result code 2 is the one OrderConfigActivity.onActivityResult accepts.
			Intent data = new Intent();
			// The trimmed values are returned, so leading or trailing spaces never reach the
			// caller.
			data.putExtra("name", name);
			data.putExtra("mobile", mobile);
			data.putExtra("email", email);
			setResult(2, data);
			finish();
		}
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:   //返回，不改动
			// There is no setResult before finish, so the caller sees RESULT_CANCELED rather than
			// code 2.
			finish();
			break;
		case R.id.tvSave:            //保存
			handleSave();
			break;
		default:
			break;
		}
	}
}
