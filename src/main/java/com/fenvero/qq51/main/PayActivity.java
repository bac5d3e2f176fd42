/*
 * Shows an order's code and amount and starts an Alipay payment for it. getIntentData reads the
 * "from" flag and the JSON "data" extra, and initData picks its keys by that flag. Tapping pay-now
 * posts to the server for Alipay order info. If the reply's state is "0", gotoAlipay runs
 * PayTask.pay on a new thread and sends the result string to the main-thread handler, which shows
 * a message by result status. The handler must be created before any pay thread sends to it.
 */
package com.fenvero.qq51.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener {
	
	private Context context;
	
	private JSONObject payData;
	
	private TextView tvOrderCode;
	
	private TextView tvMoney; // 支付总额
	
	private TextView tvHint; // 支付总额提示
	
	private TextView tvPayNow; // 立即支付按钮
	
	/**
	 * 1 means the data came from OrderConfigActivity's submit reply; 2 uses other key names; the
	 * default 0 leaves the views unfilled.
	 */
	private int from;
	
	private Handler handler;
	
	
	/**
	 * Message code shared by gotoAlipay's sender and the handler's check.
	 */
	private int FLAG_ALIPAY = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		this.setContentView(R.layout.layout_order_paying);
		
		context = this;

		getIntentData();
		initView();
		initHandler();
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		
		// Created on the main thread with no Looper given, so it runs handleMessage there and may
		// touch views and show toasts.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == FLAG_ALIPAY) {
					PayResult payResult = new PayResult((String) msg.obj);
					
					String resultStatus = payResult.getResultStatus();
					
					// "9000" is treated as success and opens MainActivity, "8000" shows the
					// order_pay_configing text, and any other status shows the failure text.
					if(TextUtils.equals(resultStatus, "9000")){
						Toast.makeText(context, getString(R.string.order_pay_success), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(context, MainActivity.class));
					}
					else if(TextUtils.equals(resultStatus, "8000")){
						Toast.makeText(context, getString(R.string.order_pay_configing), Toast.LENGTH_SHORT).show();

					}
					else {
						Toast.makeText(context, getString(R.string.order_pay_fail), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		};
		
	}
	
	private void getIntentData() {
		from = getIntent().getIntExtra("from", 0);
		String data = getIntent().getStringExtra("data");
		try {
			payData = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initHeadView() {
		TextView tvHeadTitle = (TextView) findViewById(R.id.title_content_text);
		ImageView back = (ImageView)findViewById(R.id.title_left_back);
		
		tvHeadTitle.setVisibility(View.VISIBLE);
		tvHeadTitle.setText(getString(R.string.order_pay_title));
		
		back.setVisibility(View.VISIBLE);
		tvHeadTitle.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}
	
	private void initView() {
		initHeadView();
		tvOrderCode = (TextView) this.findViewById(R.id.tvOrderCode);
		tvMoney = (TextView) this.findViewById(R.id.tvMoney);
		tvHint = (TextView) this.findViewById(R.id.tvHint);
		tvPayNow = (TextView) this.findViewById(R.id.tvPayNow);
		tvPayNow.setOnClickListener(this);
		
		initData();
	}
	
	private void initData() {
		try {
			// The two sources name the same values differently: orderCodes/sumAmout against
			// orderCode/productAmout.
			if (from == 1) {
				tvOrderCode.setText(payData.getString("orderCodes")); // 订单编码
				String money = payData.getString("sumAmout");
				tvMoney.setText("¥ " + money);
				// The amount is put into an HTML-formatted hint string, so markup in that resource
				// is rendered.
				Spanned text = Html.fromHtml(String.format(getString(R.string.order_pay_hint1), money));
				tvHint.setText(text);
			}
			else if (from == 2) {
				tvOrderCode.setText(payData.getString("orderCode")); // 订单编码
				String money = payData.getString("productAmout");
				tvMoney.setText("¥ " + money);
				Spanned text = Html.fromHtml(String.format(getString(R.string.order_pay_hint1), money));
				tvHint.setText(text);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void httpPost() {
		RequestParams params = new RequestParams();
		JSONObject data = new JSONObject();
		
		try {
			// The server order id goes as "oids", together with fixed channel and pay ids.
			data.put("oids", payData.getString("id"));
			data.put("channelId", "27");
			data.put("mid", BaseMainApp.getInstance().mid);
			data.put("payId", "10010");
			params.put("param", data);
			
			String actionName = "pay/1234/getAliPay";
			
			ConnectUtil.postRequest(this, actionName, params, new PayingTask(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class PayingTask extends AsyncCallBack {

		public PayingTask(Context context) {
			super(context);
		}

		@Override
		public String getLoadingMsg() {
			return getString(R.string.loading_tip);
		}
		
		@Override
        protected void resultCallBack(JSONObject result) {
		    super.resultCallBack(result);
            try {
				JSONObject data = result.getJSONObject("data");
				String state = data.getString("state");
				String msg = data.getString("msg");
				
				// The server's msg is shown whatever the state; only state "0" goes on to payment.
				Toast.makeText(context, msg, 2000).show();
				if (state.equals("0")) {
					gotoAlipay(data.getString("payInfo"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back: // 返回键
			this.finish();
			break;
		case R.id.tvPayNow: // 立即支付
			httpPost();
			break;
		default:
			break;
		}
	}
	
	private void gotoAlipay(final String payInfo){
		
		// PayTask.pay blocks until the Alipay flow returns, so it runs off the main thread and
		// hands its result back through the handler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				String result = alipay.pay(payInfo);
				
				Message msg = new Message();
				msg.what = FLAG_ALIPAY;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
}
