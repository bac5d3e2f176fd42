/*
 * Builds the home screen: a city picker, a top banner pager, a grid of ad images, a list of
 * service groups and shortcut buttons. Creating the view posts request 1 for the city list; its
 * reply starts a location lookup, and once a city is chosen (by location, by fallback or by the
 * dialog), requests 4, 3 and 2 fetch the list, grid and banner data for that city. The nested
 * homeTask carries the request flag, so one callback class routes each reply to its handler. The
 * chosen city is kept both in this fragment and on the BaseMainApp instance, which other screens
 * can read.
 */
package com.fenvero.qq51.main.frag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.CommAdapter;
import com.fenvero.qq51.adapter.ViewPageAdapter;
import com.fenvero.qq51.adapter.holder.CommViewHolder;
import com.fenvero.qq51.base.BaseApplication;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.common.ComParamsSet;
import com.fenvero.qq51.common.ViewPageDataHandler;
import com.fenvero.qq51.common.cusview.MyGridView;
import com.fenvero.qq51.common.cusview.MyListView;
import com.fenvero.qq51.common.listener.ViewPageDotsListener;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.MainActivity;
import com.fenvero.qq51.main.ServiceDetailActivity;
import com.fenvero.qq51.main.ServiceListActivity;
import com.fenvero.qq51.main.login.LoginActivity;
import com.fenvero.qq51.main.usercent.MyCollectionsActivity;
import com.fenvero.qq51.main.usercent.MyOrderListActivity;
import com.fenvero.qq51.main.usercent.MyPointsActivity;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.DensityUtils;
import com.fenvero.qq51.utils.GetLocation;
import com.fenvero.qq51.utils.LoctaionInteface;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFrag extends Fragment implements OnClickListener{
	/**
	 * Host activity, cast in onCreateView, so this fragment only works inside MainActivity; it
	 * also supplies the banner click wiring.
	 */
	private MainActivity activity;
	private View view;
	private ImageView imgSearch;
	private ViewPager myViewPager;
	private MyGridView myGridView;
	private MyListView myListView;
	private ViewPageDotsListener pageDotsListener=null;
	private List<View> imageViews=null;
	private List<ImageView> dots=null;

	/**
	 * Raw city list from request 1; location matching reads it, and cityData holds the same
	 * entries as maps for the dialog.
	 */
	private JSONArray citys;
	private List<Map<String, Object>> cityData;
	/**
	 * Sent as "city" with requests 2 to 4, so it must be set before they are posted.
	 */
	private String cityId;
	private String cityName;

	private TextView tvCity;
	private GetLocation mLocation;

	private TextView tvMyCollect;
	private TextView tvMyOrder;
	private TextView tvMyPoint;
	private TextView tvHotline;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_home, container, false);
		// Set before initView because initView's request uses it as the context.
		activity=(MainActivity) getActivity();
		initView();
		return view;
	}
	
	private void initView(){
		tvCity=(TextView) view.findViewById(R.id.left_text);
		imgSearch=(ImageView) view.findViewById(R.id.home_search);
		ComParamsSet.setVpBorderHeight(getActivity(), (RelativeLayout)view.findViewById(R.id.frag_main_border));
		myViewPager=(ViewPager)view.findViewById(R.id.viewPagerTopShow);
		myGridView=(MyGridView) view.findViewById(R.id.frag_main_gridview);
		myListView=(MyListView) view.findViewById(R.id.home_listview);

		tvMyCollect=(TextView) view.findViewById(R.id.tvMyCollect);
		tvMyOrder=(TextView) view.findViewById(R.id.tvMyOrder);
		tvMyPoint=(TextView) view.findViewById(R.id.tvMyPoint);
		tvHotline=(TextView) view.findViewById(R.id.tvHotline);

		// tvCity gets its listener only when the city list arrives, so taps on it before then do
		// nothing.
		tvMyCollect.setOnClickListener(this);
		tvMyOrder.setOnClickListener(this);
		tvMyPoint.setOnClickListener(this);
		tvHotline.setOnClickListener(this);
		imgSearch.setOnClickListener(this);

		// Flag 1 fetches the city list; everything else on the screen waits for its reply.
		httpPost(1, activity.getString(R.string.loading_tip));
	}

	//http请求
	private void httpPost(int flag, String msg){
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		String relativeUrl = "";
		try {
			if(flag == 1){
				relativeUrl = "member/1234/dataCodeGroupList";
			}else if(flag == 2){
				object.put("type", "1");
				object.put("key", "index_banner1");
				object.put("city", cityId);
				params.put("param", object);
				relativeUrl =  "common/1234/imageAdv/groupKey";
			}else if(flag == 3){
				object.put("type", "1");
				object.put("key", "index_ad");
				object.put("city", cityId);
				params.put("param", object);
				relativeUrl =  "common/1234/imageAdv/groupKey";
			}else if(flag == 4){
				object.put("type", "1");
				object.put("key", "index_service_list");
				object.put("city", cityId);
				params.put("param", object);
				relativeUrl =  "common/1234/imageAdv/groupKey";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The flag and loading text travel with the callback so the reply can be routed back.
		ConnectUtil.postRequest(activity, relativeUrl, params, new homeTask(activity, flag, msg));
	}

	/**
	 * One instance per request; flag picks the handler in resultCallBack and msg is the loading
	 * text the base class asks for.
	 */
	private class homeTask extends AsyncCallBack {
		private int flag;
		private String msg;

		public homeTask(Context context, int flag, String msg){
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
			// The base class handles the reply first; this method only adds the routing below.
			super.resultCallBack(result);
			// A reply that lands after the fragment left its screen (as on rotation) has no views to fill.
			if (!isAdded()) {
				return;
			}
			try {
				// A reply without a "data" object throws here and is only printed, leaving the
				// screen as it was.
				JSONObject object = result.getJSONObject("data");

				if (flag == 1){
					citys = object.getJSONArray("result");
					cityData = BasicTool.jsonArrToList(citys.toString());
					tvCity.setOnClickListener(HomeFrag.this);
					// The location lookup starts only after the city list exists, because
					// onSucceed matches against citys.
					mLocation = new GetLocation(activity, new LoctaionInteface() {
						@Override
						public void onSucceed(BDLocation loctaion) {
							try {
								String mCity = loctaion.getCity();
								int len = citys.length();
								// The loop does not stop at a match, so if several entries share
								// the located city name, the last one wins.
								for(int i = 0; i < len; i++){
									JSONObject city = citys.getJSONObject(i);
									if(mCity.equals(city.getString("itemName"))){
										cityId = city.getString("id");
										cityName = mCity;
										BaseMainApp.getInstance().cityName = cityName;
										BaseMainApp.getInstance().cityId = cityId;
										tvCity.setText(cityName);
									}
								}
								// When nothing matched and no city was kept app-wide, the first
								// list entry becomes the default; e.g. a located city missing from
								// the list gives entry 0.
								if(BaseMainApp.getInstance().cityName == null){
									JSONObject city = citys.getJSONObject(0);
									cityName = city.getString("itemName");
									cityId = city.getString("id");
									BaseMainApp.getInstance().cityName = cityName;
									BaseMainApp.getInstance().cityId = cityId;
									tvCity.setText(cityName);
								}
								// Shows the city kept app-wide, which a fragment the system made
								// anew has not taken yet.
								cityName = BaseMainApp.getInstance().cityName;
								cityId = BaseMainApp.getInstance().cityId;
								tvCity.setText(cityName);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							//首页信息请求
							httpPost(4, activity.getString(R.string.loading_tip));
							httpPost(3, activity.getString(R.string.loading_tip));
							httpPost(2, activity.getString(R.string.loading_tip));
						}
						@Override
						public void onLose(String msg) {
							// On failure the label shows an error and the per-city requests are
							// not sent, though the dialog can still pick a city.
							tvCity.setText(getString(R.string.home_location_locate_failed));
						}
					});
				}else if (flag == 2) {
					advDataHandler(object);
				}else if (flag == 3) {
					initGridData(object);
				}else if (flag == 4) {
					initListData(object);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the ad grid with at most the first four "bannerList" entries: six entries give entries
	 * 0 to 3, three give all three. An empty list leaves the current adapter in place.
	 */
	private void initGridData(JSONObject object) throws JSONException {
		JSONArray array = object.getJSONArray("bannerList");

		List<Map<String, Object>> groupData = BasicTool.jsonArrToList(array.toString());
		List<Map<String, Object>> groupFiltedData = new ArrayList<Map<String, Object>>();

		if(groupData != null && groupData.size() >= 1){
			// 只放入前四项数组
			if(groupData.size() > 4){
				for(int i = 0; i < 4; i++){
					groupFiltedData.add(groupData.get(i));
				}
			}else {
				groupFiltedData = groupData;
			}

			CommAdapter<String> groupAdapter = new CommAdapter<String>(activity, groupFiltedData, R.layout.item_viewpager_image) {
				@Override
				public void convert(CommViewHolder holder, final Map<String, Object> item) {

					holder.setImageByUrl(R.id.item_viewpager_image, String.valueOf(item.get("imgSrc")));
					final String url = String.valueOf(item.get("imgUrl"));
					final ImageView img = (ImageView) holder.getView(R.id.item_viewpager_image);
					// The height is set from the screen size on each bind so recycled items stay
					// consistent.
					ComParamsSet.setRecommendHeight(getActivity(), img);
					img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A link with the host marker past its first character opens the
							// in-app detail for the item's serverId; any other link goes to the
							// system browser, and an empty link opens the default site.
							if(url.indexOf("shop.example") > 0){
								String serverId = String.valueOf(item.get("serverId"));
								Intent intent = new Intent(activity, ServiceDetailActivity.class);
								intent.putExtra("serverId", serverId);
								startActivity(intent);
							}else{
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(url.equals("")?"http://www.shop.example":url);
								intent.setData(content_url);
								startActivity(intent);
							}
						}
					});
				}
			};

			myGridView.setAdapter(groupAdapter);
		}
	}

	/**
	 * Each group row shows a name, a "more" link to its service list and two service cards taken
	 * from the group's "index_service_list" JSON text.
	 */
	private void initListData(JSONObject object) throws JSONException {
		JSONArray array = object.getJSONArray("data");

		List<Map<String, Object>> floorData = BasicTool.jsonArrToList(array.toString());
		if(floorData != null && floorData.size() >= 1) {

			CommAdapter<String> floorAdapter = new CommAdapter<String>(activity, floorData, R.layout.item_service_floor) {
				@SuppressLint("InflateParams")
				@Override
				public void convert(CommViewHolder holder, final Map<String, Object> item) {
					final LayoutInflater inf = LayoutInflater.from(activity);

					holder.setText(R.id.tvFloorName, String.valueOf(item.get("index_service_list_name")));

					TextView tvMore = (TextView) holder.getView(R.id.tvMore);
					tvMore.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, ServiceListActivity.class);
							// from 1 marks a category list opened from a group row; search uses
							// from 0.
							intent.putExtra("from", 1);
							intent.putExtra("classId", String.valueOf(item.get("belongClassId")));
							startActivity(intent);
						}
					});

					final LinearLayout linServices = (LinearLayout) holder.getView(R.id.linServices);
					// Rows are recycled, so cards added for an earlier item must be cleared before
					// adding new ones.
					linServices.removeAllViews();

					String serviceDataStr = String.valueOf(item.get("index_service_list"));
					try {
						JSONArray array = new JSONArray(serviceDataStr);
						// Only arrays with more than two entries show cards, and only indices 1
						// and 2 are used; e.g. five entries show entries 1 and 2, while two
						// entries leave the row with no cards.
						if(array != null && array.length() > 2){
							// 放入数据
							for (int i = 1; i < 3; i++) {
								JSONObject obj = array.getJSONObject(i);
								final String serverId = obj.getString("serverId");

								//装载布局
								View serviceView = inf.inflate(R.layout.item_service, null);
								ImageView imgService = (ImageView) serviceView.findViewById(R.id.imgService);
								TextView tvName = (TextView) serviceView.findViewById(R.id.tvName);
								TextView tvDes = (TextView) serviceView.findViewById(R.id.tvDes);
								TextView tvPrice = (TextView) serviceView.findViewById(R.id.tvPrice);

								tvName.setText(obj.getString("param1"));
								tvDes.setText(obj.getString("param3"));
								tvPrice.setText("¥ " + obj.getString("param2"));

								serviceView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(activity, ServiceDetailActivity.class);
										intent.putExtra("serverId", serverId);
										startActivity(intent);
									}
								});

								//加载图片
								ComParamsSet.setRecommendHeight(activity, imgService);
								BaseApplication.imageLoader.displayImage(obj.getString("imgSrc"), imgService, BaseApplication.advOptions);

								// 展示布局
								linServices.addView(serviceView);
								// Width 0 with weight 1 makes the two cards split the row equally.
								LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

								// 设置间距
								if(i == 1){
									// The first card gets 10dp on its right and the second 10dp on
									// its left, giving a 20dp gap between them.
									param.setMargins(0, 0, DensityUtils.dp2px(activity, 10), 0);
								}else if(i == 2){
									param.setMargins(DensityUtils.dp2px(activity, 10), 0, 0, 0);
								}

								param.weight = 1;
								serviceView.setLayoutParams(param);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			myListView.setAdapter(floorAdapter);
		}
	}

	//处理顶部图片轮播数据
	private void advDataHandler(JSONObject object) throws JSONException {
			JSONArray advArray = object.getJSONArray("bannerList");
		int len = advArray.length();
		if (len>=1) {
			LinearLayout pointLinear = (LinearLayout) view.findViewById(R.id.frag_main_dot_border);
			ViewPageDataHandler vpDataHandler = new ViewPageDataHandler(
					getActivity(), pointLinear);

			imageViews = vpDataHandler.getImgList(advArray, len);

			activity.setBannerClickListeners(imageViews);

			dots = vpDataHandler.getDots(len);

			myViewPager
					.setAdapter(new ViewPageAdapter(imageViews));
			myViewPager
					.setOnPageChangeListener(pageDotsListener = new ViewPageDotsListener(dots, myViewPager, null, null));
			pageDotsListener.timeStart();
		}
	}

	private void showCityDialog(){
		// With no city list yet, a toast is shown instead of the dialog.
		if(cityData != null && cityData.size() >= 1){
			String[] cityNames = new String[cityData.size()];
			for (int i = 0; i < cityData.size(); i++) {
				cityNames[i] = (String) cityData.get(i).get("itemName");
			}

			new AlertDialog.Builder(this.getActivity()).setTitle(activity.getString(R.string.home_city_select)).setSingleChoiceItems(cityNames,
					-1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The tapped index maps straight into cityData, because the names
							// array was built in the same order.
							cityId = String.valueOf(cityData.get(which).get("id"));
							cityName = (String) cityData.get(which).get("itemName");
							BaseMainApp.getInstance().cityName = cityName;
							BaseMainApp.getInstance().cityId = cityId;
							tvCity.setText(cityName);
							dialog.dismiss();

							//首页信息请求
							httpPost(4, activity.getString(R.string.loading_tip));
							httpPost(3, activity.getString(R.string.loading_tip));
							httpPost(2, activity.getString(R.string.loading_tip));
							// A manual choice stops the location lookup; mLocation exists here
							// because cityData and mLocation are both set in the same flag 1
							// reply.
							mLocation.stopLocation();
						}
					}).show();
		}else{
			Toast.makeText(activity, activity.getString(R.string.home_no_city_data), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvMyCollect:
				// These three shortcuts open the login screen for guests and the target screen
				// only when logged in.
				if(!BaseMainApp.getInstance().isLogin){
					startActivity(new Intent(activity, LoginActivity.class));
				}else{
					startActivity(new Intent(activity, MyCollectionsActivity.class));
				}
				break;
			case R.id.tvMyOrder:
				if(!BaseMainApp.getInstance().isLogin){
					startActivity(new Intent(activity, LoginActivity.class));
				}else{
					startActivity(new Intent(activity, MyOrderListActivity.class));
				}
				break;
			case R.id.tvMyPoint:
				if(!BaseMainApp.getInstance().isLogin){
					startActivity(new Intent(activity, LoginActivity.class));
				}else{
					startActivity(new Intent(activity, MyPointsActivity.class));
				}
				break;
			case R.id.tvHotline:
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + "00000000000");
				intent.setData(data);
				startActivity(intent);
				break;
			case R.id.left_text:
				showCityDialog();
				break;
			case R.id.home_search:
				Intent searchIntent = new Intent(activity, ServiceListActivity.class);
				searchIntent.putExtra("from", 0);
				startActivity(searchIntent);
				break;
		}
	}

}
