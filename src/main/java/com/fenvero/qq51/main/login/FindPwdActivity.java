/*
 * Password-recovery screen that sets no layout and whose click handler does nothing.
 */
package com.fenvero.qq51.main.login;

import android.app.Activity;
import android.view.View;

//找回密码
public class FindPwdActivity extends Activity implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		
	}
}
