/*
 * Lists a company's orders page by page in a pull-to-refresh list; each row shows the order's
 * status and one inflated sub-view per order line, and tapping a row opens the order's details.
 * Creating the view wires the listeners and immediately requests the current page. Flags 1, 2 and
 * 3 (first load, pull-down, pull-up) all post the same order-list request, differing only in the
 * loading text and in which animation OrderManageTask ends. pageIndex is shared: gestures set it
 * before posting, and initListView reads it to decide between clearing and appending orderData.
 */
package com.fenvero.qq51.main.frag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.CommAdapter;
import com.fenvero.qq51.adapter.holder.CommViewHolder;
import com.fenvero.qq51.base.BaseApplication;
import com.fenvero.qq51.base.BaseData;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.common.pullableview.PullToRefreshLayout;
import com.fenvero.qq51.common.pullableview.PullableListView;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.businesscent.OrderDetailActivity;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManageFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	private View view;
	/**
	 * Kept so the adapter's convert can inflate one sub-view per order line.
	 */
	private LayoutInflater inflater;
	private CommAdapter<String> adapter;
	private PullToRefreshLayout mPullToRefreshLayout;
	private PullableListView mPullableListView;
	/**
	 * The adapter wraps this list object, so replies clear or extend it in place.
	 */
	private List<Map<String, Object>> orderData;
	/**
	 * Re-read from BaseMainApp on every request.
	 */
	private String companyId;
	private int pageIndex = 0, pageSize = BaseData.PAGE_SIZE;
	/**
	 * Example: type 2 sends handleStatus "0" and type 5 sends "3"; types 0 and 1 send no filter.
	 */
	private int type; // 大于1时按订单处理状态(type - 2)筛选

	public OrderManageFrag() {
	}

	public OrderManageFrag(int type) {
		// Also stored in the arguments Bundle, because onCreateView reads it from there and an
		// instance built through the no-arg constructor needs those arguments set.
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.inflater = inflater;
		type = getArguments().getInt("type");
		view = inflater.inflate(R.layout.frag_order_manage, container, false);
		initView();
		return view;
	}

	private void initView() {
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.layout_business_manage);
		mPullableListView = (PullableListView) view.findViewById(R.id.business_manage_listview);
		// 单击监听
		mPullableListView.setOnItemClickListener(onItemClick);
		// 刷新监听
		mPullToRefreshLayout.setOnRefreshListener(this, true);

		//加载页面首屏数据
		httpPost(1, getString(R.string.loading_tip));

	}

	/**
	 * Opens the order named by the first entry of the row's "orderLine" array; a parse failure is
	 * only printed and nothing opens.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				Map<String, Object> map = orderData.get(position);
				JSONArray array = new JSONArray(String.valueOf(map.get("orderLine")));
				JSONObject json = array.getJSONObject(0);
				String orderId = json.getString("orderId");

				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * http post请求
	 * 
	 */
	private void httpPost(int flag, String msg) {
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		String url = "";
		try {
			// All three flags build the same request, with the company, page and optional status
			// filter.
			if (flag == 1 || flag == 2 || flag == 3) {
				companyId = BaseMainApp.getInstance().cid;
				json.put("companyId", companyId);
				// Paging values are sent as strings.
				json.put("pageIndex", pageIndex+"");
				json.put("pageSize", pageSize+"");
				if(type > 1){
					String handleStatus = type - 2 + "";
					json.put("handleStatus", handleStatus);
				}
				params.put("param", json);
				url = "order/1234/order/list";
			}
			// 联网操作
			ConnectUtil.postRequest(getActivity(), url, params, new OrderManageTask(getActivity(), flag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 封装订单列表到listview
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void initListView(JSONObject json) throws JSONException {
		// 加载订单列表
		int rowCount = json.getInt("total");
		JSONArray orderArray = json.getJSONArray("orderList");
		if (rowCount < 1 && orderData == null) {
			// 本次请求结果为空且已展示数据也为空：不做任何处理
		} else {
			// Clears when the reply is empty or page 0 was requested; a pull-up reply with rows is
			// appended.
			if (rowCount < 1 && orderData != null || orderData != null && pageIndex < 1) {
				// 当本次请求结果为空且已展示数据不为空或=
				// 当本次请求结果不为空且当前请求为首次请求，清空已展示数据
				orderData.clear();
			}
			// 装载并展示数据
			initViewData(orderArray);
			// 开启/关闭上拉刷新功能
			showPage(rowCount);
		}
	}

	/**
	 * 开启/关闭上拉刷新功能
	 * @param rowCount 请求查询记录总数
	 */
	private void showPage(int rowCount) {
		// Example: total 10 with pageSize 10 gives ceil(1.0) - 1 = 0, so on page 0 pull-up is
		// turned off.
		int totalPage = (int)Math.ceil(rowCount / (double) pageSize) - 1;
		if (totalPage > pageIndex) {
			mPullableListView.setPullUp(true);
		} else {
			mPullableListView.setPullUp(false);
		}
	}

	/**
	 * 装入adapter
	 * 
	 * @param json
	 */
	private void initViewData(JSONArray json) {
		// The first reply creates the list; later replies append to the same object the adapter
		// holds.
		if (orderData == null) {
			orderData = BasicTool.jsonArrToList(json.toString());
		} else {
			orderData.addAll(BasicTool.jsonArrToList(json.toString()));
		}
		if (adapter == null) {
			adapter = new CommAdapter<String>(getActivity(), orderData, R.layout.item_business_order) {
				@SuppressLint("InflateParams")
				@Override
				public void convert(CommViewHolder holder, Map<String, Object> map) {
					holder.setText(R.id.business_tvOrderCode, String.valueOf(map.get("orderCode")));
					
					// 获取订单状态
					TextView status = (TextView) holder.getView(R.id.busi_status);	
					// String.valueOf lets a numeric or string status match the same literals.
					String handleStatus = String.valueOf(map.get("handleStatus"));
					if ("0".equals(handleStatus)) {
						status.setText(getString(R.string.busi_manage_submitted));
					} else if ("1".equals(handleStatus)) {
						status.setText(getString(R.string.busi_manage_accepted));
					} else if ("2".equals(handleStatus)) {
						status.setText(getString(R.string.busi_manage_confirmed));
					} else if ("3".equals(handleStatus)) {
						status.setText(getString(R.string.busi_manage_done));
					} else if ("100".equals(handleStatus)) {
						status.setText(getString(R.string.busi_manage_cancel));
					}
					// 装配产品
					try {
						JSONArray orderArray = new JSONArray(String.valueOf(map.get("orderLine")));
						// 布局
						LinearLayout layout = (LinearLayout) holder.getView(R.id.linProducts_business);
						// 清空Layout，防止重复加载
						layout.removeAllViews();

						// Each order line becomes one inflated product view added to the row.
						int len = orderArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject item = orderArray.getJSONObject(i);
							// 实例化共通View
							View view = OrderManageFrag.this.inflater.inflate(R.layout.business_common_product, null);
							// 控件
							ImageView imageView = (ImageView) view.findViewById(R.id.business_imgService);
							TextView orderName = (TextView) view.findViewById(R.id.business_tvServiceName);
							TextView priceTV = (TextView) view.findViewById(R.id.business_tvServicePrice);
							TextView numTV = (TextView) view.findViewById(R.id.business_tvServiceNum);
							
							// Only the image is optional; a missing name, price or quantity
							// throws, and the catch below leaves the lines after it unadded.
							if(item.has("imageMain")){
								// 主图，自定义网络图片异步加载类
								BaseApplication.imageLoader.displayImage(item.getString("imageMain"), imageView, BaseApplication.options);
							}
							orderName.setText(item.getString("serverName"));
							// Currency symbol and price are joined with no space.
							priceTV.setText(item.getString("moneyIcon") + item.getString("skuPrice"));
							numTV.setText("×" + item.getString("skuQty"));
							// 添加到Layout
							layout.addView(view);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			mPullableListView.setAdapter(adapter);
		} else {
			// 刷新数据
			adapter.notifyDataSetChanged();
		}
	}


	// 下拉刷新
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex = 0;
		// Page 0 makes initListView replace the rows.
		httpPost(2, getString(R.string.update_tip));
	}

	// 上拉加载
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex++;
		// The index is raised before posting, so the reply is appended as the next page.
		httpPost(3, getString(R.string.loading_tip));
	}
	
	/**
	 * 联网请求回调类
	 */
	private class OrderManageTask extends AsyncCallBack {
		/** 查询类型,1首次加载数据;2下拉刷新; 3上拉加载**/
		private int flag;

		private String msg;
		
		public OrderManageTask(Context context,int flag,String msg){
			super(context);
			this.flag = flag;
			this.msg = msg;
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

		@Override
		protected void resultCallBack(JSONObject json) {
			super.resultCallBack(json);
			try {
				JSONObject jsonData = json.getJSONObject("data");
				if (flag == 1 || flag == 2 || flag == 3) {
					// The list is updated before the matching animation ends; flag 1 came from no
					// gesture, so no animation is ended.
					initListView(jsonData);
					if (flag == 2) {
						mPullToRefreshLayout.refreshFinish(0);
					} else if (flag == 3){
						mPullToRefreshLayout.loadmoreFinish(0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
}
