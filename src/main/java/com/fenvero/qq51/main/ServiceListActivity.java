/*
 * Shows a pageable, pull-to-refresh list of services fetched from the server, filtered by a class
 * id from the launching intent, a search text, a price range and a sort order. Every change of
 * these criteria updates the fields it touches and calls httpPost, which sends all current
 * criteria plus pageIndex; the reply goes through initListView, which either replaces or extends
 * serviceData and then enables or disables load-more. Fields are the shared state between the
 * click, check, refresh and result handlers, so each handler sets pageIndex before requesting.
 * Tapping a row opens ServiceDetailActivity with that row's id.
 */
package com.fenvero.qq51.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/*
 * 服务列表界面
 */
public class ServiceListActivity extends Activity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener,CompoundButton.OnCheckedChangeListener{
	
	private ImageView imgBack;
	private ImageView imgClassfy; //分类按钮
	private TextView tvFilter;
	private TextView tvSearch;
	
	private EditText etSearch;
	private CheckBox cBoxSortBySell;
	private CheckBox cBoxSortByPrice;
	private RelativeLayout layoutFilter;
	
	private PullableListView lvService;
	private PullToRefreshLayout refreshLayout;
	
	/**
	 * Rows shown by the adapter and read by the item click handler; once created it is only
	 * cleared or appended in place, so the adapter keeps seeing the same list object.
	 */
	private List<Map<String, Object>> serviceData;
	private CommAdapter<String> adapter;
	
	private int pageSize = BaseData.PAGE_SIZE;
	/**
	 * Zero-based page number sent with each request; reset to 0 by every new query and raised by
	 * one only on load-more.
	 */
	private int pageIndex = 0;
	/**
	 * Set only by pull-down and load-more, so only those replies call refreshFinish; search,
	 * filter and sort replies leave the refresh layout alone.
	 */
	private boolean isRefreeshing = false;
	/**
	 * A null criterion is not sent, because JSONObject.put with a null value removes the key.
	 */
	private String serverSort = null;
	private String priceFlag = null;
	private String serviceName = null;
	private String productTypeNo = null;
	private String serverTypeId = null;
	private String serviceTypeParentId = null;
	private String searchText;
	private Context context ;
	/**
	 * Launch mode read from the intent: 1 or 2 select which class id is filtered on, 0 shows the
	 * classify button without an initial request, and -1 means the extra was absent.
	 */
	private int from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_service_list);
		getIntentData();
		// context must be set before initView, because initView may call httpPost, whose callback
		// and request use it.
		context = this;
		initView();
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		// With from 1 the class id is sent as serviceTypeParentId, with from 2 as serverTypeId;
		// any other value leaves both null.
		from = intent.getIntExtra("from", -1);
		if(from == 1){
			serviceTypeParentId =  intent.getStringExtra("classId");
		}else if(from == 2){
			serverTypeId = intent.getStringExtra("classId");
		}
	}

	private void initView(){
		tvSearch=(TextView) findViewById(R.id.tvSearch);
		layoutFilter = (RelativeLayout) findViewById(R.id.layoutFilter);
		cBoxSortBySell = (CheckBox) findViewById(R.id.cBoxSortBySell);
		cBoxSortByPrice = (CheckBox) findViewById(R.id.cBoxSortByPrice);

		etSearch = (EditText) findViewById(R.id.etSearch);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgClassfy = (ImageView) findViewById(R.id.imgClassfy);
		tvFilter = (TextView) findViewById(R.id.tvFilter);
		lvService = (PullableListView) findViewById(R.id.lvService);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.listLayoutServiceList);
		
		// Load-more starts disabled; showPage turns it on once a reply shows further pages.
		lvService.setPullDown(true);
		lvService.setPullUp(false);
		refreshLayout.setOnRefreshListener(this,true);
		
		cBoxSortBySell.setOnCheckedChangeListener(this);
		cBoxSortByPrice.setOnCheckedChangeListener(this);
		
		tvFilter.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgClassfy.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The search button is shown only while the box holds text; INVISIBLE keeps its
				// space in the layout so the bar does not shift.
				if(s.toString().equals("")){
					tvSearch.setVisibility(View.INVISIBLE);

				}else{
					tvSearch.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
        // ListView的Item点击事件
		lvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				// The list position indexes serviceData directly, and the row's id is passed on as
				// a string.
				String serverId = String.valueOf(serviceData.get(position).get("id"));
				Intent intent = new Intent(context,
						ServiceDetailActivity.class);
				intent.putExtra("serverId", serverId);
				startActivity(intent);
			}
		});
		
		// For any value other than 0, 1 or 2 neither branch runs, so no request is sent until a
		// search, filter or sort change.
		if (from == 0){
			layoutFilter.setVisibility(View.GONE);
            imgClassfy.setVisibility(View.VISIBLE);//隐藏筛选栏，显示分类按钮
		}else if(from == 1 || from == 2){
			layoutFilter.setVisibility(View.VISIBLE);
            imgClassfy.setVisibility(View.GONE);//隐藏分类按钮
			httpPost();
		}
	}
	
	/**
	 * 发送http请求
	 */
	private void httpPost() {
		// 发送json字符串数据规范
		RequestParams params = new RequestParams();
		// 创建一个JSONObject对象
		JSONObject object = new JSONObject();
		try {
			// Every request carries all criteria at once, so each handler only needs to change the
			// fields it cares about before calling here.
			object.put("pageSize", pageSize);
			object.put("pageIndex", pageIndex);
			object.put("city", BaseMainApp.getInstance().cityId);
			object.put("priceFlag", priceFlag);
			object.put("serviceTypeParentId", serviceTypeParentId);
			object.put("serverTypeId", serverTypeId);
			object.put("serviceName", serviceName);
			object.put("productTypeNo", productTypeNo);
			object.put("serverSort", serverSort);
			object.put("channel", "27");
			//向params中加入参数
			params.put("param", object);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String relativeUrl = "product/1234/product/getIndexServiceList";
		ConnectUtil.postRequest(context, relativeUrl, params, new AsyncCallBack(context) {
			@Override
			protected void resultCallBack(JSONObject result) {
				super.resultCallBack(result);
				try {
					JSONObject object = result.getJSONObject("data");
					// The refresh indicator is closed before the list is rebuilt, and the flag is
					// cleared so later non-refresh replies skip this step.
					if(isRefreeshing){
						isRefreeshing = false;
						refreshLayout.refreshFinish(0);
					}
					initListView(object);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
			@Override
			public String getLoadingMsg() {
				return getString(R.string.loading_tip);
			}
		});
	}

	private void initListView(JSONObject data) throws JSONException {
		int rowCount = data.getInt("rowCount");
		JSONArray array = data.getJSONArray("result");
        // When the very first reply has rowCount 0, nothing is built and load-more stays as it
        // was, since there is no list yet to clear.
        if (rowCount >= 1 || serviceData != null) {
            // 当rowCount大于等于1时,或者serviceData不为空时加载
            if ((rowCount < 1 && serviceData != null) || (serviceData != null && pageIndex < 1)) {
                // 当rowCount = 0时,且serviceData不为空时,或者pageIndex = 0时,清空serviceData里面所存的数据
                    serviceData.clear();
            }
			// Rows are appended after any clear, so page 0 replaces the list and later pages
			// extend it.
			initViewData(array);
			showPage(rowCount);
		}
	}
	
	private void initViewData(JSONArray array){
		// The first batch creates the list; later batches are added to that same object rather
		// than replacing it.
		if(serviceData == null){
			serviceData = BasicTool.jsonArrToList(array.toString());
		}else{
			serviceData.addAll(BasicTool.jsonArrToList(array.toString()));
		}
		// The adapter is built once around serviceData; afterwards only a change notice is needed
		// because the list object is unchanged.
		if (adapter == null) {
			adapter = new CommAdapter<String>(this,serviceData,R.layout.item_service_list) {
				@SuppressLint("InflateParams")
				@Override
				public void convert(CommViewHolder holder, Map<String, Object> map) {
					holder.setText(R.id.service_list_item_name,String.valueOf(map.get("serviceName")));
					holder.setText(R.id.service_list_item_desc,String.valueOf(map.get("description")));
					holder.setText(R.id.service_list_item_price,String.valueOf(map.get("moneyIcon")) + " " + String.valueOf(map.get("price")));
					// The second price line uses money2, while the line above uses price, both
					// prefixed with moneyIcon and a space.
					holder.setText(R.id.service_list_item_actualPrice,String.valueOf(map.get("moneyIcon")) + " " + String.valueOf(map.get("money2")));
					holder.setImageByUrl(R.id.service_list_item_img,String.valueOf(map.get("imageMain")));
				}
			};
			lvService.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void showPage(int rowCount) {
		// totalPage becomes the index of the last page; e.g. rowCount 25 with pageSize 10 gives
		// ceil(2.5) = 3, minus 1 = 2, so load-more is on at pageIndex 0 and 1 and off at 2.
		int totalPage = (int) Math.ceil((double) rowCount / pageSize);
		totalPage = totalPage - 1;
        //当totalPage > pageIndex时显示load more
		if (totalPage > pageIndex) {
			lvService.setPullUp(true);
		} else {
			lvService.setPullUp(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack://返回
			finish();
			break;
		case R.id.tvSearch://点击搜索按钮，搜索
			searchText = etSearch.getText().toString();
			searchHandler(searchText);
			break;
		case R.id.imgClassfy://分类筛选项，跳转至分类界面
			startActivity(new Intent(ServiceListActivity.this, ClassifyActivity.class));
			break;
		case R.id.tvFilter:
			Intent intent = new Intent(ServiceListActivity.this, PriceFilterActicity.class);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}
//接收价格筛选界面的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		// Request code 2 matches the startActivityForResult call for the price filter in onClick;
		// a cancelled screen with no data returns above.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {//PriceFilterActicity返回过来的消息，价格筛选项
			int priceSectionId = data.getIntExtra("priceSectionId", -1);//筛选项编号，默认-1
			filtHandler(priceSectionId);//处理筛选项
		}
	}
	
	/**
	 * A new search starts at page 0 and drops sort and price filter, setting both sort icons back to
	 * neutral. It keeps the class ids taken from the intent.
	 */
	private void searchHandler(String searchText){
		pageIndex = 0;
		serverSort = null;
		priceFlag = null;
		setDrawableRight(cBoxSortByPrice, 1);
		setDrawableRight(cBoxSortBySell, 1);
		layoutFilter.setVisibility(View.VISIBLE);
		
		serviceName = searchText;
		
		httpPost();
	}
	
//处理筛选项
	private void filtHandler(int priceSectionId){		
		pageIndex = 0;
		serverSort = null;
		
		setDrawableRight(cBoxSortByPrice, 1);
		setDrawableRight(cBoxSortBySell, 1);
		
		layoutFilter.setVisibility(View.VISIBLE);
		
		// Section id 4 maps to "7"; any other id maps to id + 1, e.g. 0 to "1" and 3 to "4", and
		// the default -1 to "0".
		if(priceSectionId == 4){
			priceFlag = "7";
		}else {
			priceFlag = String.valueOf(priceSectionId + 1);
		}
		
		httpPost();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down reloads page 0, and initListView clears the old rows because pageIndex is 0.
		pageIndex = 0;
		isRefreeshing = true;
		httpPost();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Load-more asks for the next page and its rows are appended, since pageIndex is now above
		// 0.
		pageIndex = pageIndex + 1;
		isRefreeshing = true;
		httpPost();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any sort change restarts at page 0 so the reordered list replaces the old rows.
		pageIndex = 0;
		switch (buttonView.getId()) {
		// Only one sort is active at a time: the other box's icon is reset, and serverSort becomes
		// 1 or 2 for sales and 3 or 4 for price, the checked state pairing with the down icon and
		// unchecked with the up icon.
		case R.id.cBoxSortBySell:
			setDrawableRight(cBoxSortByPrice, 1);
			if(isChecked){
				setDrawableRight(cBoxSortBySell, 3);
				serverSort = "1";
			}else{
				setDrawableRight(cBoxSortBySell, 2);
				serverSort = "2";
			}
			break;
		case R.id.cBoxSortByPrice:
			setDrawableRight(cBoxSortBySell, 1);
			if(isChecked){
				setDrawableRight(cBoxSortByPrice, 3);
				serverSort = "3";
			}else{
				setDrawableRight(cBoxSortByPrice, 2);
				serverSort = "4";
			}
			break;
		}
		httpPost();
	}
//设置排序复选框右侧图标
	@SuppressWarnings("deprecation")
	private void setDrawableRight(CheckBox cBox,int flag){
		Drawable drawableRight = null;
		// Flag 1 is the neutral icon, 2 ascending and 3 descending.
		if (1 == flag)
			drawableRight = getResources().getDrawable(R.drawable.ico_cbox_normal);
		else if (2 == flag)
			drawableRight = getResources().getDrawable(R.drawable.ico_cbox_up);//升序
		else if (3 == flag)
			drawableRight = getResources().getDrawable(R.drawable.ico_cbox_down);//降序
		// setCompoundDrawables draws using the drawable's bounds, so they are set to its intrinsic
		// size first or the icon would have zero size.
		drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
		cBox.setCompoundDrawables(null, null, drawableRight, null);
	}
}
