/*
 * Wraps AlertDialog.Builder to show a two-button confirmation dialog. The yes and no listeners are
 * fixed at construction, while the title, message and button labels are given on each
 * showConfimDialog call, so one instance can show different prompts with the same handlers.
 */
package com.fenvero.qq51.common.cusview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 用户自定义弹出框
 */
public class CusDialog {
	private Context context = null;
	private DialogInterface.OnClickListener yesListener = null;
	private DialogInterface.OnClickListener noListener = null;
	
	public CusDialog(Context context, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener){
		this.context = context;
		this.yesListener = yesListener;
		this.noListener = noListener;
	}
	
	public void showConfimDialog(String title, String msg, String yesTip, String noTip){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(yesTip, yesListener);
		builder.setNegativeButton(noTip, noListener);
		builder.create().show();
	}
}
