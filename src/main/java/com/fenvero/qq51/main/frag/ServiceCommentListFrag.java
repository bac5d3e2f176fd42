/*
 * Shows a paged list of comments for the item pid, optionally filtered by comment level. Each
 * request sends the page size, the page index, pid and, unless pelevel is "0", the level. The
 * response's commentList replaces or extends commentData, which backs one CommAdapter, and its
 * total decides whether pull-up loading stays enabled. Pull-down resets pageIndex to 0 and pull-up
 * advances it; both set isRefreshing so that the response closes the refresh indicator.
 */
package com.fenvero.qq51.main.frag;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.CommAdapter;
import com.fenvero.qq51.adapter.holder.CommViewHolder;
import com.fenvero.qq51.base.BaseData;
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
 * 服务评论
 * 
 */
public class ServiceCommentListFrag extends Fragment implements
		PullToRefreshLayout.OnRefreshListener {

	private String pid;
	private View view;

	private Activity activity;

	private CommAdapter<String> adapter;

	private PullToRefreshLayout refreshLayout;
	private PullableListView LvComment;

	private int pageSize = BaseData.PAGE_SIZE;
	private int pageIndex = 0;
	private boolean isRefreshing = false;

	private List<Map<String, Object>> commentData;
	private String[] levels;

	private int[] textColors = { 0, R.color.color_66, R.color.color_33,
			R.color.pure_white };
	private int[] bgColors = { 0, R.color.color_bb, R.color.color_bb,
			R.color.pink };

	private String pelevel;

	/**
	 * The values also go into the arguments bundle because onAttach reads them from there; a
	 * fragment made with the empty constructor must be given both keys before it is attached.
	 */
	public ServiceCommentListFrag(String pelevel, String pid) {
		super();
		this.pelevel = pelevel;
		this.pid = pid;
		Bundle args = new Bundle();
		args.putString("pelevel", pelevel);
		args.putString("pid", pid);
		setArguments(args);
	}

	public ServiceCommentListFrag() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_service_comment_list, container,
				false);
		initView();
		return view;
	}

	private void initView() {
		LvComment = (PullableListView) view.findViewById(R.id.lvComment);
		refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.layoutCommentList);
		LvComment.setPullDown(true);
		LvComment.setPullUp(false);
		refreshLayout.setOnRefreshListener(this, true);
		httpPost(getString(R.string.loading_tip));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// getArguments() must be non-null here, and pelevel must be present, since httpPost calls
		// equals on it.
		pelevel = getArguments().getString("pelevel");
		pid = getArguments().getString("pid");
		levels = activity.getResources().getStringArray(R.array.pelevels);
	}

	private void httpPost(final String msg) {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("channelId", "27");
			object.put("pageSize", pageSize + "");
			object.put("pageIndex", pageIndex + "");
			object.put("pid", pid);
			// A pelevel of "0" leaves the filter out, so comments of every level are requested.
			if (!pelevel.equals("0")) {
				object.put("pelevel", pelevel);
			}
			params.put("param", object);
			relativeUrl = "member/1234/comment/weblist";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(activity, relativeUrl, params,
				new AsyncCallBack(activity) {
					@Override
					protected void resultCallBack(JSONObject result) {
						super.resultCallBack(result);
						try {

							// Cleared before parsing so that the indicator closes even when the
							// body cannot be read.
							if (isRefreshing) {
								isRefreshing = false;
								refreshLayout.refreshFinish(0);
							}
							JSONObject data = result.getJSONObject("data");
							initData(data);
						} catch (JSONException e) {
							e.printStackTrace();
							// A later page that could not be read is asked for again by the next pull-up.
							if (pageIndex > 0) {
								pageIndex--;
							}
						}
					}

					@Override
					public String getLoadingMsg() {
						// 自定义提示
						return msg;
					}

				});
	}

	/**
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void initData(JSONObject data) throws JSONException {
		initListView(data);
	}

	/**
	 * 初始化服务的评论列表
	 * 
	 * @param object
	 */
	public void initListView(JSONObject object) throws JSONException {
		int rowCount = object.getInt("total");
		JSONArray array = object.getJSONArray("commentList");
		// An empty first result creates no adapter and leaves the list blank. Otherwise the list
		// is emptied when the total drops to zero or when page 0 was requested, so page 0 replaces
		// the data and later pages append to it.
		if (rowCount < 1 && commentData == null) {
			return;
		}
		if ((rowCount < 1 && commentData != null)
				|| (commentData != null && pageIndex < 1)) {
			commentData.clear();
		}
		initViewData(array);
		showPage(rowCount);
	}

	private void initViewData(JSONArray array) {

		if (commentData == null) {
			commentData = BasicTool.jsonArrToList(array.toString());
		} else {
			commentData.addAll(BasicTool.jsonArrToList(array.toString()));
		}

		if (adapter == null) {
			adapter = new CommAdapter<String>(activity, commentData,
					R.layout.item_service_comment) {

				@Override
				public void convert(CommViewHolder holder,
						Map<String, Object> item) {
					holder.setText(R.id.tvNickName, String.valueOf(item.get("name")));
					holder.setText(R.id.tvCommentTime, String.valueOf(item.get("postTime")));
					holder.setText(R.id.tvCommentcontent, String.valueOf(item.get("contents")));
					holder.setImageByUrl(R.id.imgViewCommentIco,
							String.valueOf(item.get("headImg")));
					// The comment's pelevel number indexes levels, bgColors and textColors, so it
					// must lie inside all three arrays (0 to 3 for the color arrays); a
					// non-numeric value throws NumberFormatException.
					int level = Integer.parseInt(String.valueOf(item
							.get("pelevel")));
					TextView tvCommentType = (TextView) holder
							.getView(R.id.tvCommentType);
					tvCommentType.setText(levels[level]);
					tvCommentType.setBackgroundResource(bgColors[level]);
					tvCommentType.setTextColor(ServiceCommentListFrag.this.getResources().getColor(
							textColors[level]));
				}
			};
			LvComment.setAdapter(adapter);
		} else {
			// commentData is the list the adapter was built with, so changes to it need only a
			// notification.
			adapter.notifyDataSetChanged();
		}
	}

	private void showPage(int rowCount) {
		// totalPage is the zero-based index of the last page. For example, 25 comments at 10 per
		// page gives ceil(2.5) - 1 = 2, so pull-up stays on for pages 0 and 1 and turns off once
		// pageIndex reaches 2. A total of 0 gives -1 and always turns it off.
		int totalPage = (int) Math.ceil(((double) rowCount / pageSize)) - 1;
		if (totalPage > pageIndex) {
			LvComment.setPullUp(true);
		} else {
			LvComment.setPullUp(false);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex = 0;
		isRefreshing = true;
		httpPost("");
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex++;
		isRefreshing = true;
		httpPost("");
	}
}
