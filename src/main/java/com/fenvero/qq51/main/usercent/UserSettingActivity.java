/*
 * Settings screen with a back arrow, an about-us entry and a log-out button, all routed through
 * the one onClick. Logging out resets the login fields on the BaseMainApp singleton and empties
 * the "LOGIN" preferences file. It then closes only this screen.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;

/**
 * 设置
 */
public class UserSettingActivity extends Activity implements View.OnClickListener {
    /**
     * log tag
     */
    public static final String TAG = UserSettingActivity.class.getSimpleName();
    private TextView exitTv;
    private RelativeLayout layoutAboutUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_user_setting);
        initView();
    }

    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
        TextView titleTV = (TextView) findViewById(R.id.title_content_text);
        backBtn.setVisibility(View.VISIBLE);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.set_set));
        backBtn.setOnClickListener(this);

        exitTv = (TextView) findViewById(R.id.exit_account);
        exitTv.setOnClickListener(this);

        layoutAboutUs = (RelativeLayout) findViewById(R.id.layoutAboutUs);
        layoutAboutUs.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back:
                finish();
                break;
            case R.id.layoutAboutUs:
                // Opens the about page on top of this screen; this screen stays in the back stack.
                Intent intent = new Intent(this,AboutUsActivity.class);
                startActivity(intent);
                break;
            // Clears both the in-memory login state and everything stored under "LOGIN", including
            // the "pwd" written by UserModifyPwdActivity. commit writes synchronously, so the file
            // is empty before finish runs.
            case R.id.exit_account:
                BaseMainApp.getInstance().mid = "";
                BaseMainApp.getInstance().user = null;
                BaseMainApp.getInstance().isLogin = false;
                SharedPreferences sp = getSharedPreferences("LOGIN", Activity.MODE_PRIVATE);
                sp.edit().clear().commit();
                // Only this activity is closed; other screens already open are not finished here.
                finish();
                break;
        }
    }

}
