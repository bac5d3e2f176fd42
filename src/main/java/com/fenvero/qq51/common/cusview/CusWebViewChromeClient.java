/*
 * Shows a web page's JavaScript alert text as an Android toast instead of a dialog.
 */
package com.fenvero.qq51.common.cusview;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenvero.qq51.utils.BasicTool;

/**
 * 自定义webViewChromeClient
 */
public class CusWebViewChromeClient extends WebChromeClient {
	private Activity activity = null;
	
	public CusWebViewChromeClient(Activity activity){
		this.activity = activity;
	}
	
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Empty messages and the literal "undefined" are dropped.
			if(BasicTool.isNotEmpty(message) && !"undefined".equals(message.trim())){
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
			// Confirming and returning true marks the alert handled, so no default dialog appears.
			result.confirm();   
			return true;
		}
}
