/*
 * Shows an order confirmation screen for one unit of a service and submits the order to the
 * server. onCreate parses the JSON from the "data" extra into orderData. initView then fills the
 * service and price views, and initData posts request flag 2, whose reply fills the buyer contact
 * fields and the coupon list. The buyer can be edited in ModifyBuyerActivity and a closing date
 * picked in a date dialog. Submit posts request flag 1 with those values and the coupon adapter's
 * selection, and OrderTask handles both replies by the same flag.
 */
package com.fenvero.qq51.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.OrderCouponAdapter;
import com.fenvero.qq51.base.BaseApplication;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.common.cusview.MyListView;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfigActivity extends Activity implements View.OnClickListener {
	
	private Context context;
	
	private MyListView lvCashCoupon;
	
	private ImageView imgService;
	
	private TextView tvEmpty; //空抵用券提示View
	
	private TextView tvServiceName; // 服务名
	
	private TextView tvServicePrice; // 服务价格
	
	private TextView tvServiceNum; // 服务数量
	
	private TextView tvPrice; // 服务单价
	
	private TextView tvName;

	private TextView tvMobile;

	private TextView tvEmail;
	
	private TextView tvSubmit; // 提交订单按钮

	private TextView tvClosingTime;

	private LinearLayout linBuyer; //点击修改用户信息
	
	private LinearLayout linClosingTime;
	
	private TextView tvTotalAllNum; // 购买总数
	
	private TextView tvTotalNum; // 总数
	
	private TextView tvTotalPrice; // 总价
	
	private TextView tvTotalPrice1;
	
	private TextView tvTotalPrice2;
	
	private TextView tvTotalPrice3;
	
	private OrderCouponAdapter adapter;
	
	/**
	 * Parsed in getIntentData before initView runs; initData and httpPost read its serviceName,
	 * price, classProfitPrice, id and productMemberId keys.
	 */
	private JSONObject orderData; // 前页面传来的数据
	
	/**
	 * Filled only from the flag 2 reply; an adapter is built from it only when it has at least one
	 * entry.
	 */
	private List<Map<String, Object>> couponList; // 代金券数据
	
	/**
	 * Month is zero-based, as Time.month gives it. These start as today and move to each accepted
	 * pick, so they bound the next pick and seed the picker.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	
	/**
	 * Null until a date is accepted. It is built as year-(month+1)-day with no zero padding, so
	 * month index 0 and day 5 give "Y-1-5". handleSubmit refuses to post while this is empty.
	 */
	private String closingTime;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		context = this;
		setContentView(R.layout.layout_order_check_fill);
		getIntentData();
		initView();
	}
	
	private void getIntentData() {
		String boughtData = this.getIntent().getStringExtra("data");
		try {
			orderData = new JSONObject(boughtData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initHeadView() {
		TextView tvHeadTitle = (TextView) findViewById(R.id.title_content_text);
		ImageView back = (ImageView)findViewById(R.id.title_left_back);
		
		tvHeadTitle.setVisibility(View.VISIBLE);
		tvHeadTitle.setText(getString(R.string.order_config_title));
		
		back.setVisibility(View.VISIBLE);
		tvHeadTitle.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}
	
	private void initView() {
		
		initHeadView();
		
		tvEmpty = (TextView) this.findViewById(R.id.tvEmpty);
		lvCashCoupon = (MyListView) this.findViewById(R.id.lvCashCoupon);
		imgService = (ImageView) this.findViewById(R.id.imgService);
		tvServiceName = (TextView) this.findViewById(R.id.tvServiceName);
		tvServicePrice = (TextView) this.findViewById(R.id.tvServicePrice);
		tvServiceNum = (TextView) this.findViewById(R.id.tvServiceNum);
		tvTotalNum = (TextView) this.findViewById(R.id.tvTotalNum);
		tvPrice = (TextView) this.findViewById(R.id.tvPrice);
		tvTotalPrice = (TextView) this.findViewById(R.id.tvTotalPrice);
		
		
		tvName = (TextView) this.findViewById(R.id.tvName);
		tvMobile = (TextView) this.findViewById(R.id.tvMobile);
		tvEmail = (TextView) this.findViewById(R.id.tvEmail);
		
		tvTotalAllNum = (TextView) this.findViewById(R.id.tvtotalAllNum);
		tvTotalPrice1 = (TextView) this.findViewById(R.id.tvtotalPrice1);
		tvTotalPrice2 = (TextView) this.findViewById(R.id.tvtotalPrice2);
		tvTotalPrice3 = (TextView) this.findViewById(R.id.tvtotalPrice3);
		
		tvSubmit = (TextView) this.findViewById(R.id.tvSubmit);
		linBuyer = (LinearLayout) this.findViewById(R.id.linBuyer);
		linClosingTime = (LinearLayout) this.findViewById(R.id.linClosingTime);
		tvClosingTime = (TextView) this.findViewById(R.id.tvClosingTime);
		
		tvSubmit.setOnClickListener(this);
		linBuyer.setOnClickListener(this);
		linClosingTime.setOnClickListener(this);
		
		try {
			initData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initCurrentTime();
	}
	
	private void initCurrentTime() {
		// The "GMT+8" zone fixes which calendar day counts as today, whatever the device's zone.
		Time time = new Time("GMT+8");
		time.setToNow();
		currentYear = time.year;
		currentMonth = time.month;
		currentDay = time.monthDay;
	}
	
	private void initData() throws JSONException {
		
		if (orderData.has("imageMain")) {
			BaseApplication.imageLoader.displayImage(orderData.getString("imageMain"), imgService, BaseApplication.headOptions);
		}
		
		// Quantity is fixed at one here, in the totals below and in both requests.
		tvServiceNum.setText("×1");
		tvServiceName.setText(orderData.getString("serviceName"));
		tvPrice.setText(orderData.getString("moneyIcon") + " " + orderData.getString("price"));
		tvServicePrice.setText(orderData.getString("moneyIcon") + " " + orderData.getString("price"));
		// The total uses classProfitPrice rather than price and is shown in all four total views.
		String totalPriceText = orderData.getString("moneyIcon") + " " + orderData.getString("classProfitPrice");
		tvTotalPrice.setText(totalPriceText);
		tvTotalPrice1.setText(totalPriceText);
		tvTotalPrice2.setText(totalPriceText);
		tvTotalPrice3.setText(totalPriceText);

		tvTotalNum.setText(String.format(getString(R.string.order_config_num), "1"));
		tvTotalAllNum.setText(String.format(getString(R.string.order_config_total_num), "1"));
		
		// Loads the buyer contact data and the coupons for this product; the reply reaches
		// OrderTask with flag 2.
		this.httpPost(2, getString(R.string.loading_tip));
	}
	
	/**
	 * Flag 1 submits the order and flag 2 fetches the fill-in data; both wrap their fields in a
	 * single "param" entry. Any other flag posts an empty action name.
	 */
	private void httpPost(int flag, String msg) {
		RequestParams params = new RequestParams();
		JSONObject data = new JSONObject();
		
		try {
			String actionName = "";
			
			if (flag == 1) {
				data.put("mid", BaseMainApp.getInstance().mid);
				data.put("productId", orderData.getString("id"));
				data.put("companyId", orderData.getString("productMemberId"));
				// With no adapter (no coupons returned), the coupon fields go as empty strings
				// instead of the adapter's ids and selectedMoney.
				if (adapter != null) {
					data.put("couponsIds", adapter.ids);
					data.put("couponsMoneyHidden", adapter.selectedMoney + "");
				}
				else {
					data.put("couponsMoneyHidden", "");
					data.put("couponsIds", "");
				}
				data.put("serviceQty", "1");
				data.put("name", tvName.getText().toString());
				data.put("mobile", tvMobile.getText().toString());
				data.put("email", tvEmail.getText().toString());
				// Posted in the year-month-day form built in onDateSet.
				data.put("orderServerAutioFinishDate", closingTime);
				data.put("channelid", "27");
				params.put("param", data);
				
				actionName = "order/1234/sendOrder";
			}
			else if (flag == 2) {
				data.put("mid", BaseMainApp.getInstance().mid);
				data.put("companyId", orderData.getString("productMemberId"));
				data.put("productId", orderData.getString("id"));
				data.put("serviceQty", "1");
				params.put("param", data);
				
				actionName = "order/1234/order/fillInOrderMessage";
			}

			// Each flag gets its own OrderTask carrying the flag, so the callback knows which
			// reply it is parsing.
			ConnectUtil.postRequest(context, actionName, params, new OrderTask(context, flag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows msg as its loading text and branches on flag to parse the submit reply or the fill-in
	 * reply.
	 */
	private class OrderTask extends AsyncCallBack {

		private int flag;
		private String msg;
		
		public OrderTask(Context context, int flag, String msg) {
			super(context);
			this.flag = flag;
			this.msg = msg;
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}
		
		@Override
        protected void resultCallBack(JSONObject result) {
		    super.resultCallBack(result);
            try {
				JSONObject data = result.getJSONObject("data");
				
				if (flag == 1) {
					String msg = data.getString("msg");
					String state = data.getString("state");
					
					// A state of "0" marks an accepted order; any other state only shows the
					// server's msg.
					if (state.equals("0")) {
						String payStatus = data.getString("payStatus");
						// 支付状态 2:支付完成
						if (payStatus.equals("2")) {
							Toast.makeText(context, getString(R.string.order_coupoons_pay_success), 2000).show();
							startActivity(new Intent(context, MainActivity.class));
						}
						else {
							Toast.makeText(context, msg, 2000).show();
							// from=1 tells PayActivity to read the orderCodes and sumAmout keys
							// from this reply, which is passed whole as "data".
							Intent intent = new Intent(context, PayActivity.class);
							intent.putExtra("from", 1);
							intent.putExtra("data", data.toString());
							startActivity(intent);
							finish();
						}
					}
					else {
						Toast.makeText(context, msg, 2000).show();
					}
				}
				else if (flag == 2) {
					// The fill-in reply nests a second "data" object holding memberInfoMap and
					// couponsList.
					JSONObject jo = data.getJSONObject("data");
					initUserData(jo.getJSONObject("memberInfoMap"));
					initCouponListView(jo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
	}
	
	private void initUserData(JSONObject jo) throws JSONException {
		tvName.setText(jo.getString("name"));
		tvMobile.setText(jo.getString("tempMobile"));
		tvEmail.setText(jo.getString("tempEmail"));
	}
	
	/**
	 * A missing couponsList and an empty one both end with the empty hint shown and the list
	 * hidden.
	 */
	private void initCouponListView(JSONObject jo) {
		JSONArray couponsList = null;
		try {
			couponsList = jo.getJSONArray("couponsList");
		} catch (JSONException e) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvCashCoupon.setVisibility(View.GONE);
			return;
		}
		couponList = BasicTool.jsonArrToList(couponsList.toString());
		if (couponList.size() < 1) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvCashCoupon.setVisibility(View.GONE);
		}
		else {
			tvEmpty.setVisibility(View.GONE);
			lvCashCoupon.setVisibility(View.VISIBLE);
			// The adapter is kept in a field so httpPost can read its selected coupon ids and
			// money at submit time.
			adapter = new OrderCouponAdapter(this, couponList);
			lvCashCoupon.setAdapter(adapter);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 2 matches the startActivityForResult call for linBuyer. Only a result code
		// of 2 that comes with data replaces the buyer fields.
		if (data != null && requestCode == 2 && resultCode == 2) {
			tvName.setText(data.getStringExtra("name"));
			tvMobile.setText(data.getStringExtra("mobile"));
			tvEmail.setText(data.getStringExtra("email"));
		}
	}

	private void handleSubmit() {
		// Keeps the order from being sent until a closing date has been picked.
		if (!BasicTool.isNotEmpty(closingTime)) {
			Toast.makeText(context, getString(R.string.order_config_select_time_first), 2000).show();
		}
		else {
			this.httpPost(1, getString(R.string.submit_tip));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back: // 返回键
			this.finish();
			break;
		case R.id.tvSubmit: // 提交
			handleSubmit();
			break;
		case R.id.linBuyer: // 修改用户信息
			Intent intent = new Intent(this, ModifyBuyerActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.linClosingTime: // 选择日期
			new MyDatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int day) {
							// Both dates are built with the same Date constructor, so the
							// comparison is consistent. It is measured against the last accepted
							// date, which starts as today.
							Date now = new Date(currentYear, currentMonth, currentDay); 
							Date selectedDate = new Date(year, month, day);
							// The check is >=, so picking the current bound date itself is
							// accepted.
							if (selectedDate.getTime() >= now.getTime()) {
								closingTime = year + "-" + (month + 1) + "-" + day;
								// Moving the bound forward means a later pick cannot go earlier
								// than this one.
								currentYear = year;
								currentMonth = month;
								currentDay = day;
								tvClosingTime.setText(closingTime);
							}
							else {
								Toast.makeText(context, getString(R.string.order_config_time_before), 
										2000).show();
							}
						}
					}, currentYear, currentMonth, currentDay).show();
			break;
		}
	}
	
	/**
	 * Passes its arguments straight to DatePickerDialog. The empty onStop override skips the
	 * superclass's onStop behaviour when the dialog stops.
	 */
	private class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

	    @Override
	    protected void onStop() {
	    }

	}
	
}
