/*
 * Shows a paged, pull-to-refresh list of a company's consultation records. Creating the view finds
 * the widgets and starts a first refresh. Refresh and load-more set pageIndex and call httpPost,
 * whose callback shows the total count and hands the response's data object to
 * initListView(JSONObject). That method clears or appends consultData, creates or notifies the
 * adapter, and turns pull-up on or off. Rows open reply or detail screens, and a result code of
 * 200 reloads from page zero.
 */
package com.fenvero.qq51.main.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.CommAdapter;
import com.fenvero.qq51.adapter.holder.CommViewHolder;
import com.fenvero.qq51.base.BaseData;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.common.pullableview.PullToRefreshLayout;
import com.fenvero.qq51.common.pullableview.PullableListView;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.businesscent.SellerConsultDetailActivity;
import com.fenvero.qq51.main.businesscent.SellerConsultReplyActivity;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	private static final String TAG = ConsultFrag.class.getSimpleName();
	private boolean hasInit = false;
	private boolean isNeedFrash = true;
	/**
	 * Set by refresh and load-more; the response rebuilds the list only while this is true, and
	 * the response resets it.
	 */
	private boolean isFrashing = false;
	/**
	 * Zero-based page sent to the server; 0 means the list is replaced, higher values append.
	 */
	private int pageIndex = 0;
	private int pageSize = BaseData.PAGE_SIZE;
	private View view;
	private Activity activity;
	private CommAdapter<String> adapter;
	private PullableListView consultList;
	private List<Map<String, Object>> consultData;
	private PullToRefreshLayout refreshLayout;
	private TextView consultNumber;

	public ConsultFrag() {

	}

	/**
	 * The type argument is not kept, and onCreateView replaces activity with getActivity().
	 */
	public ConsultFrag(Activity activity, int type) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		activity = getActivity();
		view = inflater.inflate(R.layout.frag_consult_list, container, false);
		initView();
		return view;
	}

	private void initView() {
		hasInit = true;
		consultList = (PullableListView) view.findViewById(R.id.consult_list);
		consultNumber = (TextView) view.findViewById(R.id.consult_number);
		refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.listLayoutConsultList);
		consultList.setPullDown(true);
		// Pull-up stays off until showPage finds more pages beyond the current one.
		consultList.setPullUp(false);
		refreshLayout.setOnRefreshListener(this, true);
		initListView();
	}

	public void initListView() {
		onRefresh(refreshLayout);
	}

	// 刷新列表
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 刷新操作
		pageIndex = 0;
		isFrashing = true;
		httpPost(1, "", null);
	}

	// 加载更多操作
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex++;
		isFrashing = true;
		httpPost(1, "", null);
	}

	// 默认刷新第一页
	public void refreshData() {
		pageIndex = 0;
		// isFrashing is left as it is, so this response updates the list only if a refresh or
		// load-more has already set it; otherwise only the count changes.
		httpPost(1, "", null);
	}

	public void httpPost(int flag, String msg, String oid) {
		RequestParams params = new RequestParams();
		String relativeUrl = "";
		JSONObject object = new JSONObject();
		try {
			// The request asks for one page of the current company's records, using pageIndex and
			// pageSize.
			object.put("companyId", BaseMainApp.getInstance().cid);			
			object.put("pageIndex", pageIndex);
			object.put("pageSize", pageSize);
			object.put("channelId", "27");
			
			params.put("param", object);
			relativeUrl = "common/1234/consultRecord/getCompanyConsultRecordList";
		} catch (Exception e) {
			e.printStackTrace();
		}

		ConnectUtil.postRequest(activity, relativeUrl, params,
				new AsyncCallBack(activity) {
					@Override
					public String getLoadingMsg() {
						return activity.getString(R.string.loading_tip);
					}

					@Override
					protected void resultCallBack(JSONObject result) {
						super.resultCallBack(result);
						try {
							JSONObject jsonObject = result.getJSONObject("data");
							// The header count shows the server's total, not the number of rows
							// loaded so far.
							consultNumber.setText(jsonObject.getString("total"));
							isNeedFrash = false;
							if (isFrashing) {
								isFrashing = false;
								refreshLayout.refreshFinish(0);
								initListView(jsonObject);
								Log.i(TAG, result.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void initListView(JSONObject object) throws Exception {
		int rowCount = object.getInt("total");
		JSONArray array = object.getJSONArray("consultRecordResultList");
		// No rows and nothing loaded before, so there is nothing to clear and no adapter is
		// created.
		if (rowCount < 1 && consultData == null) {
			return;
		}
		// Clears when the server reports no rows or when page 0 is loaded, so a refresh replaces
		// old rows while later pages append.
		if ((rowCount < 1 && consultData != null)
				|| (consultData != null && pageIndex < 1)) {
			consultData.clear();
		}
		initViewData(array);
		showPage(rowCount);
	}

	private void showPage(int rowCount) {
		// Index of the last zero-based page: with 25 rows and pageSize 10, ceil(2.5) is 3, minus 1
		// gives 2. Pull-up stays on for pages 0 and 1 and goes off at 2. With 0 rows the value is
		// -1, so pull-up is off.
		int totalPage = (int) Math.ceil((double) rowCount / pageSize) - 1;
		if (totalPage > pageIndex) {// 当前页码并没有达到总页码
			consultList.setPullUp(true);
		} else {
			consultList.setPullUp(false);
		}
	}

	private void initViewData(JSONArray array) {
		// The first response builds the list the adapter is made from; later responses add to the
		// same list and only notify the adapter.
		if (consultData == null) {
			consultData = BasicTool.jsonArrToList(array.toString());
		} else {
			consultData.addAll(BasicTool.jsonArrToList(array.toString()));
		}
		if (adapter == null) {
			adapter = new CommAdapter<String>(activity, consultData,
					R.layout.item_consult_list) {

				@Override
				public void convert(CommViewHolder holder,
						final Map<String, Object> item) {
					// String.valueOf turns a missing key into the text "null", which is why the
					// nickname is checked against that string below.
					String serviceName = String.valueOf(item.get("serviceName"));
					String ico = String.valueOf(item.get("personMemberImg"));
					String user = String.valueOf(item.get("personMemberNickName"));
					String consultNum = String.valueOf(item.get("consultTotal"));
					String account = String.valueOf(item.get("account"));
					String replyNum = String.valueOf(item.get("answerTotal"));
					 TextView consultNumber = (TextView)holder.getView(R.id.consult_number);
					 TextView replyNumber = (TextView)holder.getView(R.id.reply_number);
					TextView confirmReply = (TextView) holder
							.getView(R.id.confirm_reply);
					TextView checkReply = (TextView) holder
							.getView(R.id.check_reply);
					TextView consultContent = (TextView) holder
							.getView(R.id.serviceContent);
					TextView userName = (TextView) holder.getView(R.id.user_name);
					TextView account_number = (TextView) holder.getView(R.id.account_number);
					if (user !=null && !user.equals("null")) {
						userName.setText(user);
					} else {
						userName.setText("");
					}
					account_number.setText(account);
					// Labels are built as a prefix resource, the number and a suffix resource.
					consultNumber.setText(getString(R.string.consult_number)+consultNum+getString(R.string.degree));
					replyNumber.setText(getString(R.string.reply_number)+replyNum+getString(R.string.degree));
					holder.setImageByUrl(R.id.serviceIco, ico);
					consultContent.setText(serviceName);
					confirmReply
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity, SellerConsultReplyActivity.class);
									try {
										// The row's map goes to the next screen as a JSON string
										// in "data"; if conversion throws, the screen still opens
										// without it.
										intent.putExtra("data", BasicTool.mapToJsonObj(item).toString());
									} catch (Exception e) {
										e.printStackTrace();
									}
									startActivity(intent);
								}
							});
					checkReply.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, SellerConsultDetailActivity.class);
							try {
								intent.putExtra("data", BasicTool.mapToJsonObj(item).toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Started for a result so that a reply made in the detail screen can
							// trigger a reload here.
							startActivityForResult(intent, 100);
						}
					});
				}
			};
			consultList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any screen started for a result that returns 200
		// triggers a reload. initListView() goes through onRefresh, which resets pageIndex to 0.
		if (resultCode == 200) {
			initListView();
		}
	}

}
