/*
 * Base response handler for the app's HTTP requests: loopj calls onStart, then onSuccess or
 * onFailure, then onFinish, so a loading dialog opened in onStart is closed in onFinish.
 * Subclasses override getLoadingMsg to get a dialog and resultCallBack to use the JSON reply, and
 * every failure form ends in a log entry and one toast.
 */
package com.fenvero.qq51.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fenvero.qq51.R;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.T;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * 网络请求回调：请求期间显示 getLoadingMsg() 的加载框（为空则不显示），
 * 成功后把返回的 JSON 交给 resultCallBack，失败时提示用户
 */
public class AsyncCallBack extends JsonHttpResponseHandler {

	private static final String TAG = AsyncCallBack.class.getSimpleName();

	protected Context context;
	private Loading loading;

	public AsyncCallBack(Context context) {
		this.context = context;
	}

	/**
	 * 加载框的文字，返回空则不显示加载框
	 */
	public String getLoadingMsg() {
		return null;
	}

	protected void resultCallBack(JSONObject result) {
		Log.i(TAG, String.valueOf(result));
	}

	@Override
	public void onStart() {
		String msg = getLoadingMsg();
		// The dialog needs a live Activity window: a blank message, a non-Activity context or a
		// finishing Activity means no dialog.
		if (BasicTool.isNotEmpty(msg) && context instanceof Activity && !((Activity) context).isFinishing()) {
			loading = new Loading(context, 0, msg);
			loading.show();
		}
	}

	@Override
	public void onFinish() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		// Cleared even when the dialog was already gone, so no dismissed dialog is held.
		loading = null;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		resultCallBack(response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		onFailed(throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		onFailed(throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailed(throwable);
	}

	private void onFailed(Throwable throwable) {
		Log.e(TAG, "request failed", throwable);
		T.showShort(context, R.string.net_error);
	}
}
