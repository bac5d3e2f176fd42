/*
 * Lists the member's consultation records with pull-to-refresh paging and opens a record's detail
 * screen. Every onResume resets pageIndex to 0 and reloads with flag 1, so coming back from the
 * detail screen refreshes the list; pull-down (flag 2) and pull-up (flag 3) use the same httpPost
 * and MyConsultationTask. A successful reply reaches setDataToView, which clears or appends to
 * mConsultationList, feeds the adapter built once in initViewData and lets showPage turn pull-up
 * on or off. Each row's state, "0" or "1", chooses its status text and colour and whether the
 * reply count shows.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.fenvero.qq51.main.ConsultOnlineActivity;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.T;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 用户中心，我的咨询
 * @filename MyConsultationActivity.java
 */
public class MyConsultationActivity extends Activity implements
		PullToRefreshLayout.OnRefreshListener{
	private PullableListView mConsultListView;
	private int pageSize = BaseData.PAGE_SIZE;//当前页的条数
	private int pageIndex=0;//当前页索引
	/**
	 * Sent as the time field of every list request; nothing in this class changes it.
	 */
	private String time="";
	private List<Map<String,Object>> mConsultationList;
	private CommAdapter<String> adapter;
	private PullToRefreshLayout mConsultRefreshLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_my_consultation);
		initView();
	}
	
	/**
	 * @des 初始化视图
	 */
	private void initView(){
		initHeadView();
		mConsultRefreshLayout = (PullToRefreshLayout)findViewById(R.id.MyConsultationList);
		mConsultListView = (PullableListView)findViewById(R.id.my_consultation_list);
		mConsultListView.setPullDown(true);
		mConsultListView.setPullUp(false);
		mConsultRefreshLayout.setOnRefreshListener(this,true);
	}
	
	/**
	 * @des 初始化头布局
	 */
	private void initHeadView(){
		ImageView backBtn =(ImageView)findViewById(R.id.title_left_back); 
		TextView contentTV = (TextView)findViewById(R.id.title_content_text);
		ImageView searchBtn = (ImageView)findViewById(R.id.title_right_search);
		
		backBtn.setVisibility(View.VISIBLE);
		contentTV.setVisibility(View.VISIBLE);
		searchBtn.setVisibility(View.GONE);
		
		contentTV.setText(R.string.user_consult);
		backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyConsultationActivity.this.finish();
				}
				
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The reload sits here rather than in onCreate, so it runs on first show and again on
		// every return to this screen.
		pageIndex=0;
		httpPost(1);//加载我的咨询
	}
	
	/**
	 * @des 网络请求
	 * @param flag 入口判断标记 1加载默认数据页面
	 * 						 2刷新
	 * 						 3加载更多
	 */
	private void httpPost(int flag){
		RequestParams params =new RequestParams();
		JSONObject object =new JSONObject();
		String relativeUrl ="";
		try {
			// All three flags send the same request and differ only in pageIndex and in which
			// gesture the reply finishes.
			if(flag==1 ||flag==2|| flag==3){
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("pageIndex", pageIndex);
				object.put("pageSize", pageSize);
				object.put("time", time);
				object.put("channelId", "27");
				params.put("param", object);
				relativeUrl="common/1234/consultRecord/getMyConsultRecordList";
			} 
			ConnectUtil.postRequest(this, relativeUrl, params, new MyConsultationTask(this, flag));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setDataToView(JSONObject object) throws Exception{
		int total = object.getInt("total");	//返回的数据总量
		// When total is below 1 and nothing has loaded yet, the screen is left as it is.
		if(total<1 && mConsultationList ==null){	//1.为空但已经第一次下拉刷新过,2.也可以是分页得到页面没有数据了
			// 啥都不说,保持原样,不要刷新棍棍子
		} else {
			// && binds tighter than ||, so rows are cleared when a list exists and either total is
			// below 1 or this is page 0 (first load, onResume or pull-down); later pages are
			// appended.
			if(total<1 && mConsultationList!=null || (mConsultationList != null && pageIndex<1)){
				//1.下拉刷新、网络故障、没有其他分页数据则清空原数据 2.分页的数据可以员刷的数据
				mConsultationList.clear();
			}
			JSONArray consultArray = object.getJSONArray("serverList");
			initViewData(consultArray);
			showPage(total);
		}
	}
	
	/**
	 * Rows are converted to maps; the adapter is made once over the list, and later loads change
	 * that same list and only notify it.
	 */
	private void initViewData(JSONArray array){
		if(mConsultationList == null){
			mConsultationList = BasicTool.jsonArrToList(array.toString());
		} else {
			mConsultationList.addAll(BasicTool.jsonArrToList(array.toString()));
		}
		if(adapter == null){
			adapter = new CommAdapter<String>(this,
					mConsultationList, R.layout.item_my_consultation) {
				@Override
				public void convert(CommViewHolder holder, final Map<String,Object> item) {
					// The state is compared as text, so a numeric or string 0 both match; a row
					// with any other state keeps whatever status the recycled view last showed.
					if ("0".equals(String.valueOf(item.get("state")))) {//咨询回复状态：1为已回复，0为未回复
						holder.setText(R.id.consultationStatus, getString(R.string.user_my_consultation_detail_consulting));
						TextView consultStatus = (TextView)holder.getConvertView().findViewById(R.id.consultationStatus);
						consultStatus.setTextColor(Color.parseColor("#FF7900"));
					} else if ("1".equals(String.valueOf(item.get("state")))) {
						holder.setText(R.id.consultationStatus, getString(R.string.user_my_consultation_detail_solved));
						TextView consultStatus = (TextView)holder.getConvertView().findViewById(R.id.consultationStatus);
						consultStatus.setTextColor(getResources().getColor(R.color.color_66));
					}
					holder.setText(R.id.consultationServiceName, String.valueOf(item.get("SERVICE_NAME")));
					holder.setText(R.id.consultationServicePrice, String.valueOf(item.get("moneyIcon"))
							+String.valueOf(item.get("PRICE")));
					// createTime is split at its space: the first piece fills the date field and
					// the second the time field.
					holder.setText(R.id.consultationServiceDate, String.valueOf(item.get("createTime")).split(" ")[0]);
					holder.setText(R.id.consultationServiceTime, String.valueOf(item.get("createTime")).split(" ")[1]);
					final TextView answerSum = (TextView) holder.getView(R.id.consultation_answer_sum);
					// The reply count shows only on rows with state "0".
					if("0".equals(String.valueOf(item.get("state")))){
						answerSum.setVisibility(View.VISIBLE);
						answerSum.setText(String.valueOf(item.get("consult_replay")) + getString(R.string.user_my_consultation_detail_answerSum));
					} else {
						answerSum.setVisibility(View.GONE);
					}
					final TextView detailBtn = (TextView)holder.getConvertView().findViewById(R.id.consultation_details);
					// The count text and the details button open the same detail screen with this
					// row's map, captured for this bind.
					answerSum.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoDetail(item);
						}
					});
					detailBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoDetail(item);
						}
					});
				}

			};
			mConsultListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * @des 前往详情界面
	 */
	private void gotoDetail(Map<String,Object> itemData){
		// The row map goes over as a JSON string under "data"; if the conversion throws, the
		// screen still opens with only the extras set before the failure.
		Intent intent = new Intent(MyConsultationActivity.this,ConsultOnlineActivity.class);
		try {
			String str = BasicTool.mapToJsonObj(itemData).toString();
			// 2 marks entry from this list, where the detail is not meant to be edited.
			intent.putExtra("from", 2);//我的咨询内容跳转页，不需要修改数据
			intent.putExtra("data", str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}
	
	public class MyConsultationTask extends AsyncCallBack{
		private int flag;
		public MyConsultationTask( Context context,int flag) {
			super(context);
			this.flag=flag;
		}

		@Override
		public String getLoadingMsg() {
			// Only the first load shows the loading text; refresh and load-more pass an empty
			// string.
			return flag==1?getString(R.string.loading_tip):"";
		}
		
		@Override
		protected void resultCallBack(JSONObject result){
			if(flag==1 || flag==2 || flag==3){
				// The pull gesture is finished whatever the reply, before it is read, so a refused or
				// broken reply still ends it.
				if(flag==2){
					mConsultRefreshLayout.refreshFinish(0);
				} else if(flag==3){
					mConsultRefreshLayout.loadmoreFinish(0);
				}
				try {
					JSONObject object =result.getJSONObject("data");
					String state = object.getString("state");
					if ("0".equals(state)) {
						setDataToView(object);
					} else {
						T.showShort(MyConsultationActivity.this, object.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * @des 判断显示页数
	 * @param total
	 */
	private void showPage(int total) {
		// With a page size of 10 and total 25, totalPage is ceil(2.5) - 1 = 2, so pull-up stays on
		// while pageIndex is 0 or 1.
		int totalPage = (int) Math.ceil((total / (double) pageSize)) - 1;
		if (totalPage > pageIndex) {
			mConsultListView.setPullUp(true);
		} else {
			mConsultListView.setPullUp(false);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex=0;
		httpPost(2);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Raised before the request, which sends it and whose reply is judged by it in
		// setDataToView and showPage.
		pageIndex ++;
		httpPost(3);
	}
	
}
