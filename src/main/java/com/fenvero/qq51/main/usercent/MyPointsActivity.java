/*
 * Shows the member's points total and a paged log of point changes loaded from the server, with
 * pull-down refresh and pull-up paging. onResume and onRefresh reset pageIndex to 0, and
 * onLoadMore advances it. Each then calls httpPost, whose reply runs through MyPointsListTask,
 * initListView, setDataToView and showPage in that order. Pages pile up in the shared data list
 * the adapter shows, and a first-page reply clears that list before the new rows are added.
 * showPage enables pull-up only while more pages remain.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.fenvero.qq51.utils.T;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的积分
 */
public class MyPointsActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {
	private List<Map<String, Object>> data;
	private TextView tvPointsSum;
	/**
	 * Zero-based page number sent with each request; it is changed only by onResume, onRefresh and
	 * onLoadMore.
	 */
	private int pageIndex = 0;
	private int pageSize = BaseData.PAGE_SIZE;
	private PullableListView myPointList;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Set by onRefresh and onLoadMore so the reply can end the pull animation; onResume leaves it
	 * false.
	 */
	private boolean isRefreshing = false;
	private CommAdapter<String> adapter;
	private String mPointsSum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_my_points);
		initView();
	}

	private void initView() {
		initHeadView();
		tvPointsSum = (TextView) findViewById(R.id.points_total_number);
		myPointList = (PullableListView) findViewById(R.id.myPointList);
		refreshLayout = ((PullToRefreshLayout) findViewById(R.id.listLayoutPointList));
		myPointList.setPullDown(true);
		// Pull-up stays off until showPage finds another page to load.
		myPointList.setPullUp(false);
		refreshLayout.setOnRefreshListener(this, true);
	}

	private void initHeadView() {
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		TextView contentTV = (TextView) findViewById(R.id.title_content_text);
		backBtn.setVisibility(View.VISIBLE);
		contentTV.setVisibility(View.VISIBLE);

		contentTV.setText(R.string.points_of_my);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		pageIndex=0;
		httpPost();
	}

	private void httpPost() {
		RequestParams params = new RequestParams();
		String relativeUrl = "member/1234/memberGoldLog/list";
		JSONObject object = new JSONObject();
		try {
			object.put("mid", BaseMainApp.getInstance().mid);
			object.put("pageIndex", pageIndex);
			object.put("pageSize", pageSize);
			object.put("channelId", "27");
			object.put("rowCount", "1");

			params.put("param", object);
			// The reply arrives later at MyPointsListTask.resultCallBack, which reads pageIndex as
			// it is then.
			ConnectUtil.postRequest(this, relativeUrl, params, new MyPointsListTask(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MyPointsListTask extends AsyncCallBack {
	    public MyPointsListTask(Context ctx) {
	        super(ctx);
	    }

		@Override
		public String getLoadingMsg() {
			return getString(R.string.loading_tip);
		}
		 @Override
        protected void resultCallBack(JSONObject result) {
			try {
				// The pull indicator is finished before parsing, so it stops even when state is
				// not "0" or parsing throws.
				if (isRefreshing) {
					isRefreshing = false;
					refreshLayout.refreshFinish(0);
				}

				JSONObject object = result.getJSONObject("data");
				String state = object.getString("state");

				if ("0".equals(state)) {
					initListView(object);
				} else {
					T.showShort(MyPointsActivity.this, object.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initListView(JSONObject object) throws Exception {
		mPointsSum = object.getString("gcInfoGold");
		tvPointsSum.setText(mPointsSum);

		int rowCount = object.getInt("rowCount");
		JSONArray array = object.getJSONArray("goldList");
		// With no rows and no list yet, no adapter is created; only the total set above is shown.
		if (rowCount < 1 && data == null) {
			return;
		}

		// && binds tighter than ||, so the list is cleared when it exists and either there are no
		// rows or this is page 0; a refresh therefore replaces the rows rather than appending to
		// them.
		if (rowCount < 1 && data != null || data != null && pageIndex < 1) {
			data.clear();
		}

		setDataToView(array);
		showPage(rowCount);
	}

	/**
	 * 填充数据到list
	 * 
	 * @param array
	 *            数据的集合
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void setDataToView(JSONArray array) throws Exception {

		if (data == null) {
			// Later pages are added to this same list object, which the adapter was built on, so
			// notifyDataSetChanged below is enough to show them.
			data = BasicTool.jsonArrToList(array.toString());
		} else {
			data.addAll(BasicTool.jsonArrToList(array.toString()));
		}

		if (adapter == null) {
			adapter = new CommAdapter<String>(this, data, R.layout.item_my_points) {
				@Override
				public void convert(CommViewHolder holder, Map<String, Object> item) {
					// Keeps only the text before the first space of creattime, so a date and time
					// separated by a space shows as the date alone.
					holder.setText(R.id.item_my_points_date, String.valueOf(item.get("creattime")).split(" ")[0]);
					// gold must parse as an int. A positive or zero value fills the earned column.
					// A negative one is shown as its magnitude in the spent column, with a dash in
					// the other.
					int point = Integer.valueOf(String.valueOf(item.get("gold")));
					if (point >= 0) {
						holder.setText(R.id.item_my_points, String.valueOf(point) + getString(R.string.my_points_text));
						holder.setText(R.id.item_my_points_consume, getString(R.string.my_points_dash));
					} else if (point < 0) {
						holder.setText(R.id.item_my_points_consume, String.valueOf(0 - point) + getString(R.string.my_points_text));
						holder.setText(R.id.item_my_points, getString(R.string.my_points_dash));
					}

				}
			};
			myPointList.setAdapter(adapter);
		} else {

			adapter.notifyDataSetChanged();
		}

	}

	private void showPage(int rowCount) {
		// For example, rowCount 25 with a pageSize of 10 gives ceil(2.5) = 3 pages: pull-up stays
		// on at pageIndex 0 and 1 and turns off at 2, and rowCount 0 gives 0 pages, so it is off.
		int maxPage = (int) Math.ceil((double) rowCount / pageSize);
		if (maxPage - 1 > pageIndex) {
			myPointList.setPullUp(true);
		} else {
			myPointList.setPullUp(false);
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; it passes on the total string from the last
	 * reply.
	 */
	public void myPointExchange(View view) {
		Intent intent = new Intent(this, MyPointsExchangeActivity.class);
		intent.putExtra("mPointsSum", mPointsSum);
		startActivity(intent);
	}

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex=0;
        isRefreshing=true;
        httpPost();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page number is advanced before the request, so the reply is read as the next page
        // and appended.
        pageIndex++;
        isRefreshing=true;
        httpPost();
    }
}
