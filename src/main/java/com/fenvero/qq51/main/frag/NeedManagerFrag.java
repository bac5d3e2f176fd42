/*
 * Shows the user's own requirements as a paged pull-to-refresh list and lets the user switch an
 * open item between its two availability states. Every request goes through httpPost, whose flag
 * picks a list fetch (1) or an availability update (2 or 3). NeedTask receives the reply: for a
 * list it ends any pull animation and passes the data to initListView, which clears or appends
 * needData through initViewData and sets pull-up through showPage. pageIndex is shared state: the
 * gestures set it before posting, and the callback reads it when the reply arrives. A successful
 * update notifies the hosting MyNeedManagerActivity and reloads page 0.
 */
package com.fenvero.qq51.main.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.CommAdapter;
import com.fenvero.qq51.adapter.holder.CommViewHolder;
import com.fenvero.qq51.base.BaseData;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.common.pullableview.PullToRefreshLayout;
import com.fenvero.qq51.common.pullableview.PullableListView;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.usercent.MyNeedDetailActivity;
import com.fenvero.qq51.main.usercent.MyNeedManagerActivity;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业、个人需求管理页面
 */
public class NeedManagerFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * Inflated layout; initView looks up its children here, so onCreateView must assign it first.
	 */
	private View view;

	private PullableListView lvNeeds;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Built once, on the first reply; it wraps the needData list object, so later replies change
	 * that list in place (clear, addAll) and only notify the adapter.
	 */
	private CommAdapter<String> adapter;
	private List<Map<String, Object>> needData;
	private int pageSize = BaseData.PAGE_SIZE;
	/**
	 * Zero-based page sent to the server; onRefresh resets it to 0 and onLoadMore increments it
	 * before posting.
	 */
	private int pageIndex = 0;
	/**
	 * Set only by the pull gestures, so the callback ends an animation only for gesture-started
	 * loads; refreshData leaves it false.
	 */
	private boolean isRefreeshing = false;
	/**
	 * Gate for refreshData; every list reply clears it, so setNeedRefresh(true) must be called
	 * before refreshData loads again.
	 */
	private boolean isNeedRefresh = true;
	private Activity activity;

	/**
	 * Sent as the list filter unless it is -1, and handed back to the host after a successful
	 * update.
	 */
	private int isRecommend;

	/**
	 * @param activity
	 * @param isRecommend
	 *            判断是企业端消息1还是个人端消息0
	 */
	public NeedManagerFrag(Activity activity, int isRecommend) {
		// The value is also stored in the arguments Bundle, because onCreateView reads it from
		// there rather than from the field.
		super();
		this.activity = activity;
		this.isRecommend = isRecommend;
		Bundle args = new Bundle();
		args.putInt("isRecommend", isRecommend);
		setArguments(args);
	}

	/**
	 * onCreateView reads getArguments(), so an instance made here needs an arguments Bundle
	 * holding "isRecommend" before its view is created.
	 */
	public NeedManagerFrag() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Takes the activity from the host, because the constructor's field is not set when the
		// fragment is built through the no-arg constructor.
		activity = getActivity();
		isRecommend = getArguments().getInt("isRecommend");
		view = inflater.inflate(R.layout.frag_need_manager, container, false);
		initView();
		return view;
	}

	private void initView() {
		lvNeeds = (PullableListView) view.findViewById(R.id.lvMyNeed);
		refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.listLayoutNeedList);
		lvNeeds.setPullDown(true);
		// Pull-up starts off; showPage turns it on once a reply shows that more pages exist.
		lvNeeds.setPullUp(false);
		refreshLayout.setOnRefreshListener(this, true);

		lvNeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				try {
					// The row position indexes needData directly, and any failure here is only
					// printed, so a bad row opens nothing.
					Map<String, Object> map = needData.get(position);
					Intent it = new Intent(activity,
							MyNeedDetailActivity.class);
					it.putExtra("serverId", String.valueOf(map.get("id")));
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * http post请求
	 * 
	 * @param msg 进度条要显示的文字
	 * @param serverId 服务产品id
	 */
	private void httpPost(int flag, String msg, String serverId) {
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			String relativeUrl = "";

			if (flag == 1) {
				json.put("mid", BaseMainApp.getInstance().mid);
				// isRecommend:-1为个人端和企业端需求通用,1为企业端需求,0为个人端需求
				if (isRecommend != -1) {
					json.put("isRecommend", isRecommend);
				}
				json.put("pageSize", pageSize);
				json.put("pageIndex", pageIndex);
				json.put("channelId", "27"); // 客户端代码
				params.put("param", json);
				relativeUrl = "product/1234/product/getMyRequirementList";
			} else if (flag == 2) {
				json.put("serverId", serverId);
				json.put("channelId", "27"); // 客户端代码
				json.put("isAbility", "0");
				params.put("param", json);
				relativeUrl = "product/1234/product/updateRequirement";

			} else if (flag == 3) {
				json.put("serverId", serverId);
				json.put("channelId", "27"); // 客户端代码
				json.put("isAbility", "1");
				params.put("param", json);
				relativeUrl = "product/1234/product/updateRequirement";

			}
			// 联网操作
			ConnectUtil.postRequest(activity, relativeUrl, params, new NeedTask(
					activity, flag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 封装需求列表到listview
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public void initListView(JSONObject json) throws JSONException {
		// 加载需求列表
		int rowCount = json.getInt("rowCount"); //请求记录数
		JSONArray needArray = json.getJSONArray("result"); //返回结果，需求数组
		if (rowCount < 1 && needData == null) {
			// 本次请求结果为空且已展示数据也为空：不做任何处理
		} else {
			// && binds tighter than ||, so this clears when the reply is empty or when page 0 was
			// requested; a load-more reply with rows skips the clear and is appended.
			if (rowCount < 1 && needData != null || needData != null
					&& pageIndex < 1) {
				// 当本次请求结果为空且已展示数据不为空或=
				// 当本次请求结果不为空且当前请求为首次请求，清空已展示数据
				needData.clear();
			}
			// 装载并展示
			initViewData(needArray);
			// 开启/关闭上拉刷新功能
			showPage(rowCount);
		}

	}

	/**
	 * 展示数据到ListView
	 * 
	 * @param json
	 */
	private void initViewData(JSONArray json) {
		// The first non-empty reply creates the list; later replies append into the same object
		// the adapter holds.
		if (needData == null) {
			needData = BasicTool.jsonArrToList(json.toString());
		} else {
			needData.addAll(BasicTool.jsonArrToList(json.toString()));
		}

		if (adapter == null) {
			adapter = new CommAdapter<String>(activity, needData,
					R.layout.item_my_need) {
				@Override
				public void convert(final CommViewHolder holder,
						Map<String, Object> entityMap) {
					holder.setText(R.id.tvNeedCode,
							String.valueOf(entityMap.get("")));

					// The per-item "isRecommend" is the item's own state, not the fragment field;
					// states 0 and 1 share the pink colour.
					final int state = (Integer) entityMap.get("isRecommend"); //0没人接单 1有人接单 2结束
					final int isAbility = (Integer) entityMap.get("isAbility");
					final String serverId = String.valueOf(entityMap.get("id"));
					TextView tvStatus = (TextView) holder
							.getView(R.id.tvStatus);
					if (state == 0) {
						tvStatus.setText(getString(R.string.need_manager_to_accept));
						tvStatus.setTextColor(getResources().getColor(
								R.color.pink));
					} else if (state == 1) {
						tvStatus.setText(getString(R.string.need_manager_accepted));
						tvStatus.setTextColor(getResources().getColor(
								R.color.pink));
					} else if (state == 2) {
						tvStatus.setText(getString(R.string.need_manager_complete));
						tvStatus.setTextColor(getResources().getColor(
								R.color.color_99));
					}

					holder.setText(R.id.tvNeedName,
							String.valueOf(entityMap.get("serviceName")));
					holder.setText(R.id.tvPrice, String.valueOf(entityMap
							.get("moneyIcon"))
							+ " "
							+ String.valueOf(entityMap.get("price")));
					holder.setText(R.id.tvTime,
							String.valueOf(entityMap.get("createTime")));

					TextView tvOps = (TextView) holder.getView(R.id.tvOps);

					// The on/off-shelf action is shown only while the item is in state 0.
					if (state == 0) {
						tvOps.setVisibility(View.VISIBLE);
						if (isAbility == 0) {
							tvOps.setText(getString(R.string.need_manager_onsheff));
						} else if (isAbility == 1) {
							tvOps.setText(getString(R.string.need_manager_offsheff));
						}
					} else {
						tvOps.setVisibility(View.GONE);
					}

					// 上下架操作
					tvOps.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 上下架操作
							if (isAbility == 0) { // 当前已上架,点击要操作下架
								httpPost(3, getString(R.string.submit_tip), serverId);
							} else if (isAbility == 1) {// 当前已下架,点击要操作上架
								httpPost(2, getString(R.string.submit_tip), serverId);
							}
						}
					});
				}
			};
			lvNeeds.setAdapter(adapter);
		} else {
			// 刷新数据
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 开启/关闭上拉刷新功能
	 * 
	 * @param rowCount
	 *            请求查询记录总数
	 */
	private void showPage(int rowCount) {
		// Last zero-based page index: rowCount 25 with pageSize 10 gives ceil(2.5) - 1 = 2, so
		// pull-up stays on for pages 0 and 1; rowCount 0 gives -1 and turns it off.
		int totalPage = (int) Math.ceil((double) rowCount / pageSize) - 1;
		if (totalPage > pageIndex) {
			lvNeeds.setPullUp(true);
		} else {
			lvNeeds.setPullUp(false);
		}
	}

	/**
	 * 刷新数据,通过重置首次请求变量的值,再次触发数据请求
	 */
	public void refreshData() {
		if (isNeedRefresh ) {
			// 切换到首页
			pageIndex = 0;
			// Reloads from page 0 with the visible loading text; page 0 makes initListView clear
			// the old rows.
			httpPost(1, activity.getString(R.string.loading_tip), null);
		}
	}

	/**
	 * 是否刷新
	 */
	public void setNeedRefresh(boolean isNeedRefresh) {
		this.isNeedRefresh = isNeedRefresh;
	}

	// 下拉刷新
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex = 0;
		isRefreeshing = true;
		// Page 0 makes initListView replace the list rather than append to it.
		httpPost(1, "", null);
	}

	// 上拉加载
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The new index is already set when the reply arrives, so initListView appends and the
		// callback ends the load-more footer.
		pageIndex++;
		isRefreeshing = true;
		httpPost(1, "", null);
	}

	/**
	 * 联网请求回调类
	 * 
	 */
	private class NeedTask extends AsyncCallBack {
		/** 请求类型,1获取需求列表;2、3修改需求上下架状态 **/
		private int flag;

		/** 进度条要显示的文字 **/
		private String msg;

		public NeedTask(Context context, int flag, String msg) {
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
			// The superclass handler runs first, before this class parses the "data" object.
			super.resultCallBack(json);
			try {
				JSONObject jsonData = json.getJSONObject("data");

				if (flag == 1) {
					// 刷新开关，本次请求，不触发刷新
					isNeedRefresh = false;
					// Both pull gestures set this flag; a later page ends the load-more footer,
					// page 0 the refresh header.
					if (isRefreeshing) {
						// 刷新列表，关闭滚动动画
						isRefreeshing = false;
						if (pageIndex > 0) {
							refreshLayout.loadmoreFinish(0);
						} else {
							refreshLayout.refreshFinish(0);
						}
					}

					//处理结果
					initListView(jsonData);
				} else {
					// Update replies carry "msg", shown as a toast, and "state"; only "0" triggers
					// the host notice and a reload.
					String str_msg = jsonData.getString("msg");
					String state = jsonData.getString("state");
					Toast.makeText(activity, str_msg, 2000).show();
					if (state.equals("0")) {
						((MyNeedManagerActivity) activity).setNeedRefresh(isRecommend);
						pageIndex = 0;
						httpPost(1, getString(R.string.update_tip), null);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
