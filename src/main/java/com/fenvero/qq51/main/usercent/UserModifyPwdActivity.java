/*
 * Lets a logged-in user change the login password. submit checks the three fields and stops at the
 * first failure with a short message. httpPost then puts the member id and the three passwords
 * into one JSON object under "param" and posts it through ConnectUtil. ModifyTask reads the reply.
 * When the reply's state is "0", it saves the new password to the "LOGIN" preferences, closes this
 * screen and opens UserModifyPwdSuccessAcitivity. The newPwd field carries the checked password
 * from submit to that callback.
 */
package com.fenvero.qq51.main.usercent;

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
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.T;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心修改登录密码
 */
public class UserModifyPwdActivity extends Activity implements View.OnClickListener {
    /**
     * log tag
     */
    public static final String TAG = UserModifyPwdActivity.class.getSimpleName();
    private ImageView ivBack;
    private TextView tvTitleContent;
    private EditText currentPwdEt,newPwdEt,ensureNewPwdEt;
    /**
     * Set in submit only after every check passes, so the callback saves exactly what was sent; it
     * stays null until then.
     */
    private String newPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_modify_login_pwd);
        initView();
    }

    private void initView() {
        initTitleView();
        currentPwdEt = (EditText) findViewById(R.id.info_current_pwd);
        newPwdEt = (EditText) findViewById(R.id.info_new_pwd);
        ensureNewPwdEt = (EditText) findViewById(R.id.info_confirmed_new_pwd);
    }

    private void initTitleView() {
        ivBack = (ImageView) findViewById(R.id.title_left_back);
        tvTitleContent = (TextView) findViewById(R.id.title_content_text);
        ivBack.setVisibility(View.VISIBLE);
        tvTitleContent.setVisibility(View.VISIBLE);
        tvTitleContent.setText(getString(R.string.user_center_modify_login_pwd));
        ivBack.setOnClickListener(this);
    }

    /**
     * All three values are trimmed before any check, so surrounding spaces are never compared or
     * sent. For example, "abc " and "abc" count as matching.
     */
    public void submit(View v){
        String oldPwd = currentPwdEt.getText().toString().trim();
        String newPwdStr = newPwdEt.getText().toString().trim();
        String ensureNewPwdStr = ensureNewPwdEt.getText().toString().trim();
        if(!BasicTool.isNotEmpty(oldPwd)){
            T.showShort(this, getString(R.string.safety_modify_old_pwd));
            return;
        }
        if(!BasicTool.isNotEmpty(newPwdStr)){
            T.showShort(this,getString(R.string.safety_modify_new_pwd));
            return;
        }
        if(!BasicTool.isNotEmpty(ensureNewPwdStr)){
            T.showShort(this,getString(R.string.safety_modify_ensure_pwd));
            return;
        }
        if(!newPwdStr.equals(ensureNewPwdStr)){
            T.showShort(this,getString(R.string.safety_modify_pwd_not_same));
            return;
        }
        newPwd = newPwdStr;
        // The confirmation is sent as well, as reNewPwd, even though it already equals newPwdStr
        // here.
        httpPost(oldPwd,newPwdStr,ensureNewPwdStr);
    }

    /**
     * If building the JSON throws, the error is only printed, so no request goes out and the user
     * sees no message.
     */
    private void httpPost(String oldPwd,String newPwd,String reNewPwd){
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("mid", BaseMainApp.getInstance().mid);
            object.put("oldPwd",oldPwd);
            object.put("newPwd",newPwd);
            object.put("reNewPwd",reNewPwd);
            // The key must be "param", because ConnectUtil.addExtra looks for that name to include
            // this JSON in the sign.
            params.put("param",object);
            // Relative path; ConnectUtil adds a trailing "?" and puts the main host in front.
            String relativeUrl = "member/1234/updatePassWord";
            ConnectUtil.postRequest(this, relativeUrl, params, new ModifyTask(UserModifyPwdActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * modify code asyncCallBack
     *
     */
    private class ModifyTask extends AsyncCallBack {

        public ModifyTask(Context context) {
            super(context);
        }

        @Override
        public String getLoadingMsg() {
            return UserModifyPwdActivity.this.getString(R.string.submit_tip);
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            try {
                JSONObject object = result.getJSONObject("data");
                String state = object.getString("state");
                T.showShort(UserModifyPwdActivity.this,object.get("msg").toString());
                // Only the string "0" counts as success; any other state just leaves the message
                // on screen.
                if("0".equals(state)){
                    SharedPreferences sp = getSharedPreferences("LOGIN", Activity.MODE_PRIVATE);
                    sp.edit().putString("pwd", newPwd).commit();
                    // Finishing before the success screen starts means pressing back there does
                    // not return to this form.
                    finish();
                    Intent intent = new Intent(UserModifyPwdActivity.this,UserModifyPwdSuccessAcitivity.class);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back:
                finish();
                break;
        }
    }
}
