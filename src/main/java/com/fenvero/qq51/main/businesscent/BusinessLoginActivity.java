/*
 * Signs a merchant into the app. The account box is refilled from the "MERLOGIN" preferences, both
 * boxes must be non-empty before a request is sent, and the login request carries the account,
 * password, login type "2" and channel "27". LoginTask reads the reply: state "0" leads to
 * loginSucceed, which stores the member id and merchant flag on the app singleton, saves the
 * account for next time, empties the saved password under "LOGIN", closes the screen and resets
 * user info; any other state shows the server's message.
 */
package com.fenvero.qq51.main.businesscent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.T;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户登录
 */
public class BusinessLoginActivity extends Activity implements View.OnClickListener {
	public static final String TAG = BusinessLoginActivity.class.getSimpleName();
	private EditText accountET;
	private EditText pwdET;
	private String inputUserName;
	private String inputPwd;
	private TextView tvLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		BaseMainApp.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		initHeadView();
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		accountET = (EditText) findViewById(R.id.login_account);
		pwdET = (EditText) findViewById(R.id.login_pwd);

		tvLogin.setOnClickListener(this);

		// Reads the account that loginSucceed saved; on first use the default leaves the box
		// empty.
		SharedPreferences sp = getSharedPreferences("MERLOGIN", Context.MODE_PRIVATE);
		String account = sp.getString("account", "");
		accountET.setText(account);
	}
	
	/** 头部相关控件初始化 */
	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_del);
		TextView title = (TextView) findViewById(R.id.title_content_text);
		title.setText(getString(R.string.login_title));
		ivBack.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
	}

	/**
	 * 
	 * 请求登录
	 */
	private void httpPost(String account, String pwd) {
		// 发送json字符串数据规范
		RequestParams params = new RequestParams();
		// 创建一个JSONObject对象
		JSONObject object = new JSONObject();
		try {
			// Body values come from the fields that onClick fills immediately before calling,
			// which hold the same text as the arguments.
			object.put("account", inputUserName);
			object.put("password", inputPwd);
			// 商户登录类型 2
			object.put("type", "2");
			object.put("channelId", "27");

			// 向params中加入参数
			params.put("param", object);
			String relativeUrl = "member/1234/login";
			ConnectUtil.postRequest(BusinessLoginActivity.this, relativeUrl, params, new LoginTask(BusinessLoginActivity.this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private class LoginTask extends AsyncCallBack {
		public LoginTask(Context context) {
			super(context);
		}
		@Override
		public String getLoadingMsg() {
			return getString(R.string.login_tip);
		}
		@Override
		protected void resultCallBack(JSONObject result) {
			try {
				JSONObject object = result.getJSONObject("data");
				// Only state "0" counts as success; a reply without data or state is caught below
				// and leaves the screen open with no message.
				if (object.getString("state").equals("0")) {
					loginSucceed(object);
				} else {
					T.showShort(BusinessLoginActivity.this, object.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * memberInfo and mid are read before any state is changed, so a reply missing them throws and
	 * nothing is stored.
	 */
	public void loginSucceed(JSONObject object) throws JSONException {
		JSONObject memberInfo = object.getJSONObject("memberInfo");
		// 获取用户ID
		BaseMainApp.getInstance().cid = memberInfo.getString("mid");
		BaseMainApp.getInstance().isMerLogin = true;
		// 本地记住登录账号,并清空用户登录密码
		SharedPreferences sp = getSharedPreferences("MERLOGIN", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString("account", inputUserName);
		mEditor.commit();
		SharedPreferences userSp = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSp.edit();
		editor.putString("pwd", "");
		editor.commit();
		// finish only schedules closing, so resetUserInfo on the next line still runs.
		finish();
		BaseMainApp.getInstance().resetUserInfo();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_del: // 返回
			finish();
			break;
		case R.id.tvLogin: // 登录
			inputUserName = accountET.getText().toString();
			inputPwd = pwdET.getText().toString();
			// The account is checked first, so with both boxes empty only the missing-account
			// message appears.
			if (!BasicTool.isNotEmpty(inputUserName)) {
				T.showShort(BusinessLoginActivity.this, R.string.login_no_account);
			} else if (!BasicTool.isNotEmpty(inputPwd)) {
				T.showShort(BusinessLoginActivity.this, getString(R.string.login_no_pwd));
			} else {
				httpPost(inputUserName, inputPwd);
			}
			break;
		}
	}
}
