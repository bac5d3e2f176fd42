/*
 * Builds a two-level, accordion-style service category menu. When the view is created, the
 * fragment posts one request for the category tree. Each element of the response's data.result
 * array becomes one inflated header-plus-grid row inside contentLayout. Tapping a header collapses
 * every row and then expands the tapped row, unless it was already open, filling that row's grid
 * with its classList; tapping a grid cell opens ServiceListActivity for that sub-category. The
 * activity saved in onAttach is used by the request, the inflater, the adapters and the intents,
 * and the Fragment lifecycle sets it before onCreateView.
 */
package com.fenvero.qq51.main.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.AdapterParse;
import com.fenvero.qq51.common.cusview.MyGridView;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.ServiceListActivity;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务的Frag
 * 
 * @ClassName: ServeFrag
 */
public class ServeFrag extends Fragment implements View.OnClickListener {
	public static final String TAG = ServeFrag.class.getSimpleName();

	private LinearLayout contentLayout;
	private View view;
	private Activity activity;

	private ImageView ivSearch;
	private ImageView ivBack;
	private TextView title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_layout_serve, container, false);
		initView();
		return view;
	}

	/**
	 * 初始化界面布局
	 */
	private void initView() {
		initTitle();
		contentLayout = (LinearLayout) view
				.findViewById(R.id.reclassify_menu_layout);
		// The request starts on every view creation, so a fragment whose view is re-created loads
		// the menu again.
		httpPost();
	}

	/**
	 * 初始化title头文件
	 */
	private void initTitle() {

		ivBack = (ImageView) view.findViewById(R.id.title_left_back);
		title = (TextView) view.findViewById(R.id.title_content_text);
		ivSearch = (ImageView) view.findViewById(R.id.title_right_search);

		ivBack.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.GONE);

		title.setText(getString(R.string.label_serve));

		ivBack.setOnClickListener(this);
		
		Bundle bundle = getArguments();

		// The back arrow is shown, and wired to the host activity's back handling, only when the
		// arguments carry from = "activity"; with no arguments or any other value it is hidden.
		if (bundle != null && bundle.containsKey("from")
				&& bundle.getString("from").equals("activity")) {
			ivBack.setVisibility(View.VISIBLE);
			ivBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.onBackPressed();
				}
			});
		} else {
			ivBack.setVisibility(View.GONE);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/***
	 * 获取数据
	 */
	private void httpPost() {
		// 这是请求的参数
		RequestParams params = new RequestParams();

		JSONObject object = new JSONObject();
		try {
			// 放的是你需要传的json
			object.put("isRecommend", "");
			params.put("param", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String relativeUrl = "product/1234/product/getClassTree";
		ConnectUtil.postRequest(activity, relativeUrl, params,
				new AsyncCallBack(activity) {

					@Override
					public String getLoadingMsg() {
						// 自定义提示
						return ServeFrag.this.getString(R.string.loading_tip);
					}

					@Override
					// 这是json返回的属性结果
					protected void resultCallBack(JSONObject result) {
						super.resultCallBack(result);
						try {
							// A missing data object throws JSONException, which is only logged, so
							// the menu stays as it was.
							JSONObject data = result.getJSONObject("data");
							contentLayoutAddViews(contentLayout, data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * 根据返回的分类数据生成分类菜单
	 * 
	 * @param contentLayout
	 * @param data
	 * @throws JSONException 
	 */
	@SuppressLint("InflateParams")
	private void contentLayoutAddViews(final LinearLayout contentLayout,
			JSONObject data) throws JSONException {
		// Clears earlier rows so that a repeated response replaces the menu instead of appending
		// to it.
		contentLayout.removeAllViews();
		final LayoutInflater inflater = LayoutInflater.from(activity);
		JSONArray firstLevelArray = data.getJSONArray("result");

		// Each element needs a name and a classList array; a missing key throws out of the loop,
		// so the rows already added stay and the later ones are skipped.
		for (int i = 0; i < firstLevelArray.length(); i++) {
			JSONObject firstLevelObj = firstLevelArray.getJSONObject(i);

			// The sub-category list is converted once per row and captured by the click listener,
			// so every expand of that row reuses it.
			final List<Map<String, Object>> dataList = BasicTool
					.jsonArrToList(firstLevelObj.getJSONArray("classList")
							.toString());
			// 一级的布局
			View contentView = inflater.inflate(R.layout.item_left_menu, null);
			final RelativeLayout head = (RelativeLayout) contentView
					.findViewById(R.id.item_left_menu_head);
			TextView tvClassName = (TextView) contentView
					.findViewById(R.id.item_left_menu_head_text);
			tvClassName.setText(firstLevelObj.getString("name"));

			// 展开/合并 按钮
			head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The loop casts every child of contentLayout to this row layout: child 0 a
					// RelativeLayout whose child 1 is the CheckBox, and child 1 a MyGridView.
					// Nothing else may be added to contentLayout.
					int len = contentLayout.getChildCount();
					final CheckBox checkedBox = (CheckBox) head.getChildAt(1);
					// The state must be read before the loop, because the loop unchecks every box
					// including this one; read afterwards it would always be false and a second
					// tap could never close the row.
					final boolean isChecked = checkedBox.isChecked();

					// 先收起所有分类
					for (int i = 0; i < len; i++) {
						LinearLayout contentViewParent = (LinearLayout) contentLayout
								.getChildAt(i);
						RelativeLayout headView = (RelativeLayout) contentViewParent
								.getChildAt(0);
						CheckBox box = (CheckBox) headView.getChildAt(1);
						box.setChecked(false);

						MyGridView gridView = (MyGridView) contentViewParent
								.getChildAt(1);
						if (gridView.isShown()) {
							gridView.setVisibility(View.GONE);
						}
					}

					LinearLayout pLayout = (LinearLayout) head.getParent();
					final MyGridView thisGridView = (MyGridView) pLayout
							.getChildAt(1);
					// A row that was open stays closed after the loop, and a closed row is opened,
					// so at most one grid is visible at a time.
					if (isChecked) {
						checkedBox.setChecked(false);
						thisGridView.setVisibility(View.GONE);
					} else {
						checkedBox.setChecked(true);
						thisGridView.setVisibility(View.VISIBLE);
						thisGridView.setAdapter(AdapterParse
								.getTypeChildAdapter(activity, dataList));
						thisGridView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> adapterView,
											View view, int position, long id) {
										@SuppressWarnings("unchecked")
										Map<String, Object> item = (Map<String, Object>) adapterView
												.getItemAtPosition(position);
										Intent intent = new Intent(activity,
												ServiceListActivity.class);
										// The list screen gets from = 2 and the tapped item's id
										// as text; a missing id becomes the string "null".
										intent.putExtra("from", 2);
										intent.putExtra("classId",
												String.valueOf(item.get("id")));
										startActivity(intent);
									}
								});
					}
				}
			});

			contentLayout.addView(contentView);
		}

    
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

}
