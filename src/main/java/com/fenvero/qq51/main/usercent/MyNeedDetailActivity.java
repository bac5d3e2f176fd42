/*
 * Shows one of the member's requests, looked up by the serverId passed in the intent, and lets it
 * be edited while it is still open. onResume posts the lookup on every resume, so returning from
 * MyNeedEditActivity reloads it. The callback stores data.result in the data field, and initData
 * fills the views from it. The contact block comes from the app's stored user, not from the
 * response, and the edit button forwards the data field as a JSON string to the editor.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.bean.User;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的需求详情页
 */
public class MyNeedDetailActivity extends Activity implements View.OnClickListener {
	private TextView tvStatus;
	private TextView tvNeedType;
	private TextView tvNeedName;
	private TextView tvPrice;
	private TextView tvTime;
	private TextView tvRemarks;
	private TextView tvName;
	private TextView tvMobile;
	private TextView tvAddress;
	private TextView tvEdit;
	private String serverId;
	private JSONObject data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_my_need_detail);
		getIntentData();
		initView();
	}

	private void getIntentData() {
		serverId = getIntent().getStringExtra("serverId");
	}

	private void initHeadView() {
		TextView contentTV = (TextView) findViewById(R.id.title_content_text);
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		contentTV.setVisibility(View.VISIBLE);
		contentTV.setText(getString(R.string.need_manager_detail_title));
		backBtn.setVisibility(View.VISIBLE);
		// 返回
		backBtn.setOnClickListener(this);
	}

	private void initView() {
		initHeadView();
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvNeedType = (TextView) findViewById(R.id.tvNeedType);
		tvNeedName = (TextView) findViewById(R.id.tvNeedName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvRemarks = (TextView) findViewById(R.id.tvRemarks);
		tvName = (TextView) findViewById(R.id.tvName);
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvEdit = (TextView) findViewById(R.id.tvEdit);
		tvEdit.setOnClickListener(this);
	}

	private void initData() {
		// A missing key makes the get call throw, so every view after that key keeps its previous
		// text.
		try {
			// The values 0, 1 and 2 select the to-accept, accepted and complete texts, and only 0
			// shows the edit button. Any other value leaves the status text and the edit button as
			// they were.
			int state = data.getInt("isRecommend");
			if (state == 0) {
				tvStatus.setText(getString(R.string.need_manager_to_accept));
				tvStatus.setTextColor(getResources().getColor(R.color.pink));
				tvEdit.setVisibility(View.VISIBLE);
			} else if (state == 1) {
				tvStatus.setText(getString(R.string.need_manager_accepted));
				tvStatus.setTextColor(getResources().getColor(R.color.pink));
				tvEdit.setVisibility(View.GONE);
			} else if (state == 2) {
				tvStatus.setText(getString(R.string.need_manager_complete));
				tvStatus.setTextColor(getResources().getColor(R.color.color_99));
				tvEdit.setVisibility(View.GONE);
			}
			tvNeedType.setText(data.getString("className"));
			tvNeedName.setText(data.getString("serviceName"));
			// The price type arrives as a string and is parsed here. Case 0 has no break and falls
			// into case 1, so both show moneyIcon and price. Type 2 shows a unit price such as
			// "moneyIcon 50/2" followed by unitTimeText, and other values leave the price text
			// unchanged.
			int priceTypeNo = Integer.parseInt(data.getString("priceTypeNo"));
			switch (priceTypeNo) {
			case 0:

			case 1:
				tvPrice.setText(data.getString("moneyIcon") + " " + data.getString("price"));
				break;
			case 2:
				tvPrice.setText(data.getString("moneyIcon") + " " + data.getString("unitPrice") + "/" + data.getString("unitTime") + data.getString("unitTimeText"));
				break;
			}

			tvTime.setText(data.getString("createTime"));
			tvRemarks.setText(data.getString("description"));
			User user = BaseMainApp.getInstance().user;
			tvName.setText(user.getName());
			tvMobile.setText(user.getMobile());
			// The address parts are joined with no separator between them.
			tvAddress.setText(user.getProvince_text() + user.getCity_text() + user.getDistrict_text() + user.getAddress());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		httpPost();
	}

	private void httpPost() {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("serverId", serverId);
			params.put("param", object);
			String relativeUrl = "product/1234/product/getProductDetail";
			ConnectUtil.postRequest(this, relativeUrl, params, new AsyncCallBack(this) {
				@Override
				public String getLoadingMsg() {
					return getString(R.string.loading_tip);
				}

				@Override
				protected void resultCallBack(JSONObject result) {
					super.resultCallBack(result);
					try {
						// Overwrites data, which the edit button sends to the editor, so the
						// editor always gets the most recently loaded copy.
						data = result.getJSONObject("data").getJSONObject("result");
						initData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		case R.id.tvEdit:
			Intent intent = new Intent(MyNeedDetailActivity.this, MyNeedEditActivity.class);
			// The editor receives the whole result object as text, under the extra key "data".
			intent.putExtra("data", data.toString());
			startActivity(intent);
			break;
		}
	}
}
