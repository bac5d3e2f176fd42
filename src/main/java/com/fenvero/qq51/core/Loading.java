/*
 * A dialog that cannot be cancelled, showing a spinner and one line of text. The text defaults to
 * a loading message unless the three-argument constructor supplies another.
 */
package com.fenvero.qq51.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvero.qq51.R;

public class Loading extends Dialog {
	private String loadingMsg = "正在加载...";
	public Loading(Context context) {
		super(context);
	}

	public Loading(Context context, int theme) {
		super(context, theme);
	}
	
	public Loading(Context context, int theme, String msg) {
		super(context, theme);
		loadingMsg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.loading_style_layout);
		// The back key and outside touches cannot dismiss it; code must call dismiss().
		this.setCancelable(false);
		ProgressBar pb = (ProgressBar) this.findViewById(R.id.loadingProgressBar);
		pb.setVisibility(View.VISIBLE);
		TextView tv = (TextView)this.findViewById(R.id.loadingText);
		tv.setText(loadingMsg);
		tv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStop() {
		Log.d("TAG", "+++++++++++++++++++++++++++");
	}
}
