/*
 * Login screen: onClick reads and checks the account and password, httpPost sends them to the
 * login endpoint with LoginTask as the callback, and LoginTask hands a successful reply to
 * loginSucceed. loginSucceed fills the shared BaseMainApp instance with mid, the login flag and
 * the parsed User, saves the credentials under the "LOGIN" preferences, blanks the password under
 * "MERLOGIN" and closes the screen. The title bar's left button closes the screen, its right
 * button opens RegisterActivity, and a separate link opens FindPwdActivity. The inputUserName and
 * inputPwd fields are the state shared by the click handler, the request and the success handler.
 */
package com.fenvero.qq51.main.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseData;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.bean.User;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.T;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    public static final String TAG = LoginActivity.class.getSimpleName();

    private ImageView ivBack;
    private TextView title;
    private EditText accountET;
    private EditText pwdET;
    private TextView tvLogin;
    private TextView tvForgotPwd;
    /**
     * Set on each login tap and read later by httpPost and loginSucceed, so they hold the values
     * that were actually sent.
     */
    private String inputUserName;
    private String inputPwd;
    private TextView register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        BaseMainApp.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        initTitle();
        accountET = (EditText) findViewById(R.id.login_account);
        pwdET = (EditText) findViewById(R.id.login_pwd);
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        tvForgotPwd = (TextView) findViewById(R.id.tvForgotPwd);
        tvLogin.setOnClickListener(this);
        tvForgotPwd.setOnClickListener(this);
    }

    private void initTitle() {
        ivBack = (ImageView) findViewById(R.id.title_left_del);
        title = (TextView) findViewById(R.id.title_content_text);
        register = (TextView) findViewById(R.id.title_right_text);
        ivBack.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        register.setVisibility(View.VISIBLE);
        title.setText(getText(R.string.login_title));
        register.setText(getString(R.string.login_register));
        ivBack.setOnClickListener(this);
        register.setOnClickListener(this);
    }

    // 用户帐号、密码
    private void httpPost(String account, String pwd) {
        // The payload is built from the fields inputUserName and inputPwd, which onClick assigns
        // just before calling, and it is sent as the single request field "param".
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("account", inputUserName);
            object.put("password", inputPwd);
            object.put("type", "1");
            //渠道号
            object.put("channelId", "27");
            params.put("param", object);
            String relativeUrl = "member/1234/login";
            ConnectUtil.postRequest(this, relativeUrl, params, new LoginTask(
                    this));

        } catch (JSONException e) {
            // If building the payload fails, postRequest is never reached and the user sees no
            // message.
            e.printStackTrace();
        }
    }

    private class LoginTask extends AsyncCallBack {

        public LoginTask(Context context) {
            super(context);
        }

        public String getLoadingMsg() {
            return getString(R.string.login_tip);
        }

        /**
         * Reads the "data" object of the reply: a "state" of "0" is treated as success and passed
         * to loginSucceed, and any other state shows the server's "msg" text. A missing key, or a
         * JSONException thrown inside loginSucceed such as an absent "memberInfo", ends in the
         * generic network-error toast instead.
         */
        protected void resultCallBack(JSONObject result) {
            JSONObject object;
            try {
                object = result.getJSONObject("data");
                if (object.getString("state").equals("0")) {
                    loginSucceed(object);
                } else {
                    T.showShort(LoginActivity.this, object.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                T.showShort(LoginActivity.this, R.string.net_error);
            }
        }
    }

    /**
     * Throws JSONException when "memberInfo" or its "mid" is missing. That happens before any
     * shared state is changed, so such a reply leaves the user logged out. The member JSON is read
     * for mid and parsed again by Gson into User.
     */
    public void loginSucceed(JSONObject object) throws JSONException {
        JSONObject memberInfo = object.getJSONObject("memberInfo");
        String jsonStr = memberInfo.toString();
        BaseMainApp.getInstance().mid = memberInfo.getString("mid");
        BaseMainApp.getInstance().isLogin = true;
        BaseMainApp.getInstance().user = new Gson().fromJson(jsonStr,
                User.class);
        // commit writes synchronously, so the saved account and password are stored before finish
        // runs.
        SharedPreferences sp = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sp.edit();
        // 保存用户账号
        mEditor.putString("account", inputUserName);
        // 保存用户密码
        mEditor.putString("pwd", inputPwd);
        mEditor.commit();

        // Any stored "pwd" under "MERLOGIN" is cleared on every successful login, alongside
        // resetMerInfo below.
        SharedPreferences merSp = getSharedPreferences("MERLOGIN",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor merEditor = merSp.edit();
        merEditor.putString("pwd", "");
        merEditor.commit();

        BaseMainApp.getInstance().resetMerInfo();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_del:
                finish();
                break;
            case R.id.title_right_text:
                // Closes this screen before opening registration, so returning from
                // RegisterActivity does not land back here.
                finish();
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent, BaseData.REGISTER);
                break;
            case R.id.tvLogin:
                // The account is checked before the password, so only the first missing field is
                // reported.
                inputUserName = accountET.getText().toString();
                inputPwd = pwdET.getText().toString();
                if (!BasicTool.isNotEmpty(inputUserName)) {
                    T.showShort(this, R.string.login_no_account);
                } else if (!BasicTool.isNotEmpty(inputPwd)) {
                    T.showShort(this, getString(R.string.login_no_pwd));
                } else {
                    httpPost(inputUserName, inputPwd);
                }
                break;
            case R.id.tvForgotPwd:
                // Unlike the register link, this keeps the login screen open underneath.
                Intent forgotIntent = new Intent(this, FindPwdActivity.class);
                startActivityForResult(forgotIntent, BaseData.FIND);
                break;
            default:
                break;
        }
    }

}
