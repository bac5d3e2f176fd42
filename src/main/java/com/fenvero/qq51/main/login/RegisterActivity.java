/*
 * Registration screen: onClick collects the mobile, email and two passwords, validates them in a
 * fixed order, and only then calls httpPost, which posts them to the register endpoint with
 * RegisterTask as the callback. RegisterTask toasts the server's message. When "state" is "0", it
 * also marks the user as logged in on the shared BaseMainApp instance, saves the mobile number and
 * password under the "LOGIN" preferences, and closes the screen. The input fields set in onClick
 * are the state that httpPost and RegisterTask read afterwards. The title bar's right button swaps
 * this screen for LoginActivity.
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
import android.widget.Toast;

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
 * 注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    public static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Kept so RegisterTask can build its toast from this activity; it is set in onCreate before
     * any request can start.
     */
    private Context context;
    private EditText etMoblie;
    private EditText etEmail;
    private EditText etPwd1;
    private EditText etPwd2;
    private TextView tvRegister;
    private String inputEmail;
    private String inputMobile;
    private String inputPwd1;
    private String inputPwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_register);
        context = this;
        initView();
    }

    private void initView() {
        initHeadView();
        etMoblie = (EditText) findViewById(R.id.etMobile);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPwd1 = (EditText) findViewById(R.id.etPwd1);
        etPwd2 = (EditText) findViewById(R.id.etPwd2);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvRegister.setOnClickListener(this);
    }

    private void initHeadView() {
        ImageView ivBack = (ImageView) findViewById(R.id.title_left_del);
        TextView title = (TextView) findViewById(R.id.title_content_text);
        TextView tvLogin = (TextView) findViewById(R.id.title_right_text);
        ivBack.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        tvLogin.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.register_title));
        tvLogin.setText(getString(R.string.login_login));
        ivBack.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
    }


    // 提交注册信息
    private void httpPost(String msg) {
        // The msg argument only becomes the loading text of RegisterTask; the form values come
        // from the fields that onClick filled. Both passwords are sent, under "pwd" and "repwd",
        // after onClick has already checked that they match.
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", inputMobile);
            object.put("email", inputEmail);
            object.put("pwd", inputPwd1);
            object.put("repwd", inputPwd2);
            //渠道号
            object.put("channelId", "27");
            params.put("param", object);
            String relativeUrl = "member/1234/register";
            ConnectUtil.postRequest(this, relativeUrl, params, new RegisterTask(
                    this, msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class RegisterTask extends AsyncCallBack {
        /**
         * Loading text chosen by the caller; onClick passes R.string.submit_tip.
         */
        private String msg;

        public RegisterTask(Context context, String msg) {
            super(context);
            this.msg = msg;
        }

        public String getLoadingMsg() {
            return msg;
        }

        protected void resultCallBack(JSONObject result) {

            JSONObject object;
            try {
                object = result.getJSONObject("data");
                String state = object.getString("state");
                // The server message is shown for failures and successes alike, before the state
                // is checked.
                Toast.makeText(RegisterActivity.this.context, object.getString("msg"), 2000).show();
                if (state.equals("0")) {
                    // The mid comes straight from "data", unlike login, which reads it from
                    // "memberInfo"; no User object is set here.
                    BaseMainApp.getInstance().mid = object.getString("mid");
                    BaseMainApp.getInstance().isLogin = true;
                    // The mobile number, not the email, is stored as the account, together with
                    // the first password.
                    SharedPreferences sp = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = sp.edit();
                    // 保存用户账号
                    mEditor.putString("account", inputMobile);
                    // 保存用户密码
                    mEditor.putString("pwd", inputPwd1);
                    mEditor.commit();

                    BaseMainApp.getInstance().resetMerInfo();
                    finish();
                }
            } catch (JSONException e) {
                // A reply without "data", "state" or "msg" is only logged; the screen stays open
                // with no message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_del:
                finish();
                break;
            case R.id.title_right_text:
                // Closes registration and opens a fresh LoginActivity, so the two screens replace
                // each other rather than stack.
                finish();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.tvRegister:
                inputMobile = etMoblie.getText().toString();
                inputEmail = etEmail.getText().toString();
                // Only the passwords are trimmed; the mobile and email keep any surrounding
                // spaces, and the format checks see them that way.
                inputPwd1 = etPwd1.getText().toString().trim();
                inputPwd2 = etPwd2.getText().toString().trim();
                // Emptiness is checked for all four fields first, then phone and email format,
                // then the password match, and only the first failing rule is reported. For
                // example, a blank email with a badly formatted mobile reports the missing email.
                if (!BasicTool.isNotEmpty(inputMobile)) {
                    T.showShort(this, getString(R.string.register_account_hint));
                } else if (!BasicTool.isNotEmpty(inputEmail)) {
                    T.showShort(this, getString(R.string.register_account_hint_email));
                } else if (!BasicTool.isNotEmpty(inputPwd1)) {
                    T.showShort(this, getString(R.string.register_pwd1_hint));
                } else if (!BasicTool.isNotEmpty(inputPwd2)) {
                    T.showShort(this, getString(R.string.register_pwd2_hint));
                } else if (!BasicTool.isCellphone(inputMobile)) {
                    T.showShort(this, getString(R.string.user_account_phone_format_wrong));
                } else if (!BasicTool.isEmail(inputEmail)) {
                    T.showShort(this, getString(R.string.user_account_email_format_wrong));
                } else if (!inputPwd1.equals(inputPwd2)) {
                    T.showShort(this, getString(R.string.register_two_pwd_not_same));
                } else {
                    httpPost(getString(R.string.submit_tip));
                }
                break;
            default:
                break;
        }
    }
}
