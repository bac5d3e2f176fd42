/*
 * Shows the profile of the logged-in user, taken from BaseMainApp's user object, and opens
 * ModifyUserInfoActivity for whichever row is tapped. onCreate binds the rows and text views once.
 * onResume refills the texts every time the screen returns, so edits made on the modify screen
 * appear at once. Nothing is filled when no one is logged in or the user object is null.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.bean.User;

public class UserInfoActivity extends Activity implements View.OnClickListener {
	public static final String TAG = UserInfoActivity.class.getSimpleName();

	// 用户昵称，姓名，邮箱，电话，生日，地区
	private RelativeLayout relaNickName, relaName, relaEmail, relaPhoneNumber, relaBirth, relaLocation;

	// 用户信息显示
	private TextView nickNameTV, nameTV, emailTV, phoneNumberTV, birthdayTV, locationTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_user_info);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Filling happens here rather than in onCreate so that values changed on the modify screen
		// appear when the user returns.
		if (BaseMainApp.getInstance().isLogin) {
			initUserData();
		}

	}

	private void initUserData() {
		User user = BaseMainApp.getInstance().user;
		if (user != null) {
			nickNameTV.setText(user.getNickName());
			nameTV.setText(user.getName());
			emailTV.setText(user.getEmail());
			phoneNumberTV.setText(user.getMobile());
			birthdayTV.setText(user.getBirthday());
			// Province, city and district are joined with no separator between them.
			locationTV.setText(user.getProvince_text() + user.getCity_text() + user.getDistrict_text());
		}
	}

	private void initView() {
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		TextView titleTV = (TextView) findViewById(R.id.title_content_text);
		backBtn.setVisibility(View.VISIBLE);
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(getString(R.string.user_account_info));
		backBtn.setOnClickListener(this);

        nickNameTV = (TextView) findViewById(R.id.account_info_nickname);
		nameTV = (TextView) findViewById(R.id.account_info_name);
		emailTV = (TextView) findViewById(R.id.account_info_email);
		phoneNumberTV = (TextView) findViewById(R.id.account_info_phone_number);
		birthdayTV = (TextView) findViewById(R.id.account_info_birthday);
        locationTV = (TextView) findViewById(R.id.account_info_location);

		relaNickName = (RelativeLayout) findViewById(R.id.rela_user_nickname);
		relaName = (RelativeLayout) findViewById(R.id.rela_user_name);
		relaEmail = (RelativeLayout) findViewById(R.id.rela_user_email);
		relaPhoneNumber = (RelativeLayout) findViewById(R.id.rela_user_phone_number);
		relaBirth = (RelativeLayout) findViewById(R.id.rela_user_birthday);
		relaLocation = (RelativeLayout) findViewById(R.id.rela_user_location);

		// Each row shares this activity as its listener; onClick tells them apart by id.
		relaNickName.setOnClickListener(this);
		relaName.setOnClickListener(this);
		relaEmail.setOnClickListener(this);
		relaPhoneNumber.setOnClickListener(this);
        relaBirth.setOnClickListener(this);
		relaLocation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button is handled first, so it never builds an intent.
		if (v.getId() == R.id.title_left_back) {
			finish();
		} else {
            // Every other click builds the same intent. The switch only adds the "from" extra,
            // e.g. tapping the birthday row sends from="birthday".
            Intent intent = new Intent(this, ModifyUserInfoActivity.class);
			switch (v.getId()) {
			case R.id.rela_user_nickname:
                intent.putExtra("from", "nickName");
				break;
			case R.id.rela_user_name:
                intent.putExtra("from", "name");
				break;
			case R.id.rela_user_email:
                intent.putExtra("from", "email");
				break;
			case R.id.rela_user_phone_number:
                intent.putExtra("from", "phone");
				break;
			case R.id.rela_user_birthday:
                intent.putExtra("from", "birthday");
				break;
			case R.id.rela_user_location:
                intent.putExtra("from", "location");
				break;
			}
            // Starts the modify screen for any non-back click; an id missing from the switch would
            // start it with no "from" extra.
            startActivity(intent);
		}
	}
}
