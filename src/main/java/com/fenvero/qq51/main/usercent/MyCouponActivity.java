/*
 * Shows the signed-in member's coupons in a pull-to-refresh list, with the coupon total above it.
 * onCreate requests page 0. A pull down resets pageIndex to 0 and a pull up advances it, and each
 * of these calls httpPost. Its MyCouponTask callback closes the gesture's header or footer and
 * passes a state "0" response to initListView. That method clears couponListData on page 0 and
 * appends the new page through setDataToView, then showPage uses the returned row count to decide
 * whether pulling up is allowed.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.CommAdapter;
import com.fenvero.qq51.adapter.holder.CommViewHolder;
import com.fenvero.qq51.base.BaseData;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.common.pullableview.PullToRefreshLayout;
import com.fenvero.qq51.common.pullableview.PullableListView;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券页面
 */
public class MyCouponActivity extends Activity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
	private ImageView ivBack;
	private TextView tvContentTitle;
	private TextView couponTotal;
	private PullableListView myCouponList;
	private PullToRefreshLayout refreshLayout;
	private List<Map<String, Object>> couponListData;
	private CommAdapter<String> adapter;
	/**
	 * Zero-based page number sent with each request. The callback also reads it to tell a refresh
	 * from a load-more, so it must be set before httpPost runs.
	 */
	private int pageIndex = 0;
	private int pageSize = BaseData.PAGE_SIZE;
	/**
	 * Never reassigned, so every request sends the same value. The row count the server returns is
	 * read into a separate local in initListView.
	 */
	private String rowCount = "1";
	/**
	 * Set only by pull gestures so the callback knows to close the refresh header (page 0) or the
	 * load-more footer (a later page). The first load from onCreate leaves it false.
	 */
	private boolean isRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_mycoupon);
		initView();
		// 获取优惠券列表信息
		httpPost();
	}

	private void initView() {
		initTitleView();
		couponTotal = (TextView) findViewById(R.id.couponTotal);
		myCouponList = (PullableListView) findViewById(R.id.myCouponList);

		refreshLayout = (PullToRefreshLayout) findViewById(R.id.listLayoutCouponList);
		myCouponList.setPullDown(true);
		// Load-more stays off until showPage sees a row count beyond the pages already loaded.
		myCouponList.setPullUp(false);
		refreshLayout.setOnRefreshListener(this, true);
	}

	private void initTitleView() {
		ivBack = (ImageView) findViewById(R.id.title_left_back);
		tvContentTitle = (TextView) findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvContentTitle.setVisibility(View.VISIBLE);
		tvContentTitle.setText(getString(R.string.user_cash));

		ivBack.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * 获取优惠券列表信息
	 */
	private void httpPost() {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("mid", BaseMainApp.getInstance().mid);
			object.put("pageIndex", pageIndex + "");
			object.put("pageSize", pageSize + "");
			object.put("rowCount", rowCount);
			object.put("channelId", "27");
			params.put("param", object);
			String relativeUrl = "member/1234/myCouponsList/list";
			// A new MyCouponTask is made for each request. It calls initListView only when
			// data.state is "0", so any other state leaves the list and total as they were.
			ConnectUtil.postRequest(MyCouponActivity.this, relativeUrl, params, new MyCouponTask(MyCouponActivity.this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化listview的数据源
	 */
	private void initListView(JSONObject data) throws Exception {
		String couponSum = data.getString("couponsSum");
		couponTotal.setText(couponSum);
		int rowCount = data.getInt("rowCount");
		JSONArray array = data.getJSONArray("couponsList");

		// With no rows and nothing loaded yet, the adapter is never created, so the list stays
		// empty and load-more stays off.
		if (rowCount < 1 && couponListData == null) {
			// 没有数据，无法显示listView

		} else {
			// Clears on an empty result or on page 0, so a pull-down replaces the list instead of
			// appending the first page again. Later pages are appended.
			if ((rowCount < 1 && couponListData != null) || (couponListData != null && pageIndex < 1)) {
				// 刷新时需要清空数据源
				couponListData.clear();
			}
			setDataToView(array);
			showPage(rowCount);
		}
	}

	private void setDataToView(JSONArray array) throws Exception {
		if (couponListData == null) {
			couponListData = BasicTool.jsonArrToList(array.toString());
		} else {
			couponListData.addAll(BasicTool.jsonArrToList(array.toString()));
		}
		// The adapter is built once over couponListData; later pages only notify it.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			return;
		}
		adapter = new CommAdapter<String>(this, couponListData, R.layout.item_mycoupon) {
			@Override
			public void convert(CommViewHolder holder, Map<String, Object> item) {
				// Keeps only the text before the first space, so a "day time" value shows just its
				// day part.
				holder.setText(R.id.item_mycoupon_datetime, String.valueOf(item.get("createTime")).split(" ")[0]);
				holder.setText(R.id.item_mycoupon_favor, String.valueOf(item.get("favour")) + getString(R.string.my_money_unit));
				// 获取优惠券状态
				String isActivate = String.valueOf(item.get("isActivate"));
				// A value other than "0", "1" or "2" sets no status text for the row.
				if ("0".equals(isActivate)) {
					// 未激活（未使用）
					holder.setText(R.id.item_mycoupon_isActivate, getString(R.string.couponUnused));
				} else if ("1".equals(isActivate)) {
					// 使用
					holder.setText(R.id.item_mycoupon_isActivate, getString(R.string.couponUsed));
				} else if ("2".equals(isActivate)) {
					// 禁用
					holder.setText(R.id.item_mycoupon_isActivate, getString(R.string.forbiddenUse));
				}

			}
		};

		myCouponList.setAdapter(adapter);
	}

	/**
	 * listView 分页
	 */
	private void showPage(int rowCount) {

		// Index of the last page. With rowCount 25 and pageSize 10, ceil(2.5) is 3 and minus 1
		// gives 2, so pull-up stays on while pageIndex is 0 or 1 and turns off once page 2 is
		// loaded. With rowCount 0 the result is -1, which turns it off.
		int totalPage = (int) Math.ceil(rowCount / (double) pageSize) - 1;

		if (totalPage > pageIndex) {
			myCouponList.setPullUp(true);
		} else {
			myCouponList.setPullUp(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Resetting to 0 makes the callback close the refresh header and makes initListView
		// replace the data.
		pageIndex = 0;
		isRefreshing = true;
		httpPost();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page advances before the response arrives, and the callback's pageIndex > 0 check
		// then closes the load-more footer.
		pageIndex++;
		isRefreshing = true;
		httpPost();
	}

	/**
	 * 优惠券列表网络请求回调
	 */
	private class MyCouponTask extends AsyncCallBack {

		public MyCouponTask(Context context) {
			super(context);
		}

		@Override
		public String getLoadingMsg() {
			return getString(R.string.loading_tip);
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			try {
				// Close the header or footer only for gesture-started requests, and do it before
				// parsing, so a parse failure still ends the pull.
				if (isRefreshing) {
					isRefreshing = false;
					if (pageIndex > 0) {
						refreshLayout.loadmoreFinish(0);
					} else {
						refreshLayout.refreshFinish(0);
					}
				}

				JSONObject object = result.getJSONObject("data");
				String state = object.getString("state");
				if ("0".equals(state)) {
					initListView(object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
