/*
 * Confirmation screen opened by UserModifyPwdActivity after the server accepts a new password. It
 * registers with BaseMainApp, shows its layout and titles the bar with the account-safety string.
 * The back arrow only finishes this screen.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;

public class UserModifyPwdSuccessAcitivity extends Activity {
    private ImageView ivBack;
    private TextView tvTitleContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_modify_login_pwd_success);
        initTitleView();
    }

    private void initTitleView() {
        ivBack = (ImageView) findViewById(R.id.title_left_back);
        tvTitleContent = (TextView) findViewById(R.id.title_content_text);
        ivBack.setVisibility(View.VISIBLE);
        tvTitleContent.setVisibility(View.VISIBLE);
        tvTitleContent.setText(getString(R.string.safety_account));
        // Nothing else on this screen takes input; the back arrow is the only shown way out.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
