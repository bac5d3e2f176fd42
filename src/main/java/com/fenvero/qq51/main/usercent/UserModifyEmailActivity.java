/*
 * Email screen that checks input locally. submitEmail trims the text, then shows a hint toast when
 * it is empty, an "is invalid!" toast when checkEmail rejects it, or a confirmation toast when it
 * passes. Within this class the address only produces these toasts.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.utils.T;

public class UserModifyEmailActivity extends Activity implements View.OnClickListener {
	public static final String TAG = UserModifyEmailActivity.class.getSimpleName();
	private ImageView ivBack;
	private TextView tvTitleContent;
	private EditText etEmail;// 输入邮箱

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_modify_email);
		initView();
	}

	private void initView() {
		initTitleView();
		etEmail = (EditText) findViewById(R.id.info_email);

	}

	private void initTitleView() {
		ivBack = (ImageView) findViewById(R.id.title_left_back);
		tvTitleContent = (TextView) findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitleContent.setVisibility(View.VISIBLE);
		tvTitleContent.setText(getString(R.string.safety_account));
		ivBack.setOnClickListener(this);
	}

	public void submitEmail(View view) {
		// Trimming makes input of only spaces count as empty.
		String email = etEmail.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			T.showShort(this, getString(R.string.safety_email_hint));
		} else {
			if (!checkEmail(email)) {
				T.showShort(this, email + " is invalid!");
			} else {
				T.showShort(this, "邮箱合法");
			}

		}
	}

	/**
	 * 邮箱验证：单词字符、点或连字符@字母数字或连字符，后接1到3段以点开头的字母数字或连字符后缀
	 */
	private boolean checkEmail(String email) {
		String regex = "[\\w.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+){1,3}";
		return email.matches(regex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button is the only view routed through this listener; submitEmail is reached
		// separately, by its View-parameter signature.
		case R.id.title_left_back:
			finish();
			break;

		default:
			break;
		}
	}
}
