/*
 * Lets the user edit one profile field, chosen by the "from" intent extra: nickname, name, email,
 * phone, birthday, or an address made of three cascading area picks plus a free-text line. That
 * extra sets the title, hint, input type and visible layout, then decides what save checks and
 * which key goes into the request. httpPost sends a numbered request (1 to 3 fetch area lists, 4
 * saves), and ModifyUserTask, built with the same number, routes the reply. Area replies open a
 * single-choice dialog whose tap writes the id and text fields, and a successful save copies the
 * values into the app-wide user object and closes the screen. Areas must be picked in order,
 * province then city then county, because each fetch needs the id chosen one level up.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.T;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人中心各种信息 包括昵称，名字，邮箱，手机号，生日，居住地址
 */
public class ModifyUserInfoActivity extends Activity implements
		View.OnClickListener {
	public static final String TAG = ModifyUserInfoActivity.class
			.getSimpleName();

	/**
	 * Mode key read from the intent. The handled values are nickName, name, email, phone, birthday
	 * and location; any other value keeps the layout's default title and hint, and save then sends
	 * only mid.
	 */
	private String from;

	private EditText etInfo;
	/**
	 * Trimmed text of etInfo, captured when save is tapped; the save callback reads this same
	 * field again after the reply arrives to update the cached user.
	 */
	private String inputStr;

	/**
	 * Only location mode swaps these two: it hides the single field and shows the picker rows.
	 */
	private LinearLayout singleFieldLayout;
	private LinearLayout locationLayout;

	private TextView tvProvince, tvCity, tvCounty;
	private EditText etDetailAddress;
	private TextView tvSave;
	
	/**
	 * Rows from the last area reply, each read by its "id" and "title" keys. The dialog click
	 * handlers read these fields at tap time and index them by the tapped row.
	 */
	private List<Map<String, Object>> provinceList;
	private List<Map<String, Object>> cityList;
	private List<Map<String, Object>> countyList;
	/**
	 * These are set only when a row is tapped in the matching dialog, never from the TextViews.
	 * Picking another province clears the city and county; another city clears the county.
	 */
	private String provinceId, cityId, countyId;
	/**
	 * Display names matching the ids, sent as the *_text keys on save and stored in the user
	 * object on success.
	 */
	private String provinceText, cityText, countyText;
	/**
	 * Trimmed detail line, set only when a location save is tapped.
	 */
	private String detailAddr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseMainApp.getInstance().addActivity(this);
		
		setContentView(R.layout.layout_modify_user_info);

		// Read before initView because both initView and initHeadView branch on it.
		from = getIntent().getStringExtra("from");

		initView();

	}

	private void initHeadView() {
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		TextView titleTV = (TextView) findViewById(R.id.title_content_text);
		backBtn.setVisibility(View.VISIBLE);
		titleTV.setVisibility(View.VISIBLE);
		// One title string per mode; an unmatched mode leaves the title text the layout already
		// has.
		if ("nickName".equals(from)) {
			titleTV.setText(getString(R.string.user_account_nickName_modify));
		} else if ("name".equals(from)) {
			titleTV.setText(getString(R.string.user_account_name_modify));
		} else if ("email".equals(from)) {
			titleTV.setText(getString(R.string.user_account_email_modify));
		} else if ("phone".equals(from)) {
			titleTV.setText(getString(R.string.user_account_phoneNumber_modify));
		} else if ("birthday".equals(from)) {
			titleTV.setText(getString(R.string.user_account_birthday_modify));
		} else if ("location".equals(from)) {
			titleTV.setText(getString(R.string.user_account_location_modify));
		}
		backBtn.setOnClickListener(this);
	}

	private void initView() {
		initHeadView();
		singleFieldLayout = (LinearLayout) findViewById(R.id.userinfo_same_widget);
		locationLayout = (LinearLayout) findViewById(R.id.userinfo_location);
		etInfo = (EditText) findViewById(R.id.etInfo);
		tvProvince = (TextView) findViewById(R.id.tvProvince);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvCounty = (TextView) findViewById(R.id.tvCounty);
		etDetailAddress = (EditText) findViewById(R.id.etDetailAddress);
		tvSave = (TextView) findViewById(R.id.tvSave);
		tvSave.setOnClickListener(this);
		tvProvince.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvCounty.setOnClickListener(this);
		if ("nickName".equals(from)) {
			etInfo.setHint(getString(R.string.user_nickName_hint));
		} else if ("name".equals(from)) {
			etInfo.setHint(getString(R.string.user_name_hint));
		} else if ("email".equals(from)) {
			etInfo.setHint(getString(R.string.user_email_hint));
		} else if ("phone".equals(from)) {
			etInfo.setInputType(InputType.TYPE_CLASS_PHONE);
			etInfo.setHint(getString(R.string.user_mobile_hint));
		} else if ("birthday".equals(from)) {
			// Birthday reuses the phone keypad, so the date is typed as digits and separators and
			// is sent exactly as typed.
			etInfo.setInputType(InputType.TYPE_CLASS_PHONE);
			etInfo.setHint(getString(R.string.user_birth_hint));
		} else if ("location".equals(from)) {
			singleFieldLayout.setVisibility(View.GONE);
			locationLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Flags 1 to 4 each build one JSON object and send it as the "param" form field; any other
	 * flag sends nothing. Flags 1 to 3 use the same area-list endpoint and differ only in "pid".
	 */
	private void httpPost(int flag) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		String relativeUrl;
		
		//获取省份
		if(flag==1){
			try {
				// A pid of "0" asks for the level with no parent, which this branch shows as
				// provinces.
				object.put("pid", "0");
				params.put("param", object);
				relativeUrl = "common/1234/area/list/pid";
				ConnectUtil.postRequest(this, relativeUrl, params, new ModifyUserTask(this,1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//获取城市
		if(flag==2){
			// The city list needs a province id set by a dialog tap; without one a toast appears
			// and nothing is sent.
			if(TextUtils.isEmpty(provinceId)){
				T.showShort(ModifyUserInfoActivity.this, R.string.address_edit_province);
				return;
			}
			try {
				object.put("pid", provinceId);
				params.put("param", object);
				relativeUrl = "common/1234/area/list/pid";
				ConnectUtil.postRequest(this, relativeUrl, params, new ModifyUserTask(this,2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//获取县城
		if(flag==3){
			// After a province change cityId is null again, so this prompts for a city before
			// counties can load.
			if(TextUtils.isEmpty(cityId)){
				T.showShort(ModifyUserInfoActivity.this, R.string.address_edit_city);
				return;
			}
			try {
				object.put("pid", cityId);
				params.put("param", object);
				relativeUrl = "common/1234/area/list/pid";
				ConnectUtil.postRequest(this, relativeUrl, params, new ModifyUserTask(this,3));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//保存修改内容
		if(flag==4){
			try {
				// The member id is always sent; only the key for the current mode is added, and
				// email and phone go under temp_email and temp_mobile.
				object.put("mid", BaseMainApp.getInstance().mid);
				if ("nickName".equals(from)) {
					object.put("nick_name", inputStr);
				} else if ("name".equals(from)) {
					object.put("name", inputStr);
				} else if ("email".equals(from)) {
					object.put("temp_email", inputStr);
				} else if ("phone".equals(from)) {
					object.put("temp_mobile", inputStr);
				} else if ("birthday".equals(from)) {
					object.put("birthday", inputStr);
				} else if ("location".equals(from)) {
					// Null ids are passed as they are when no row was tapped for that level.
					object.put("province", provinceId);
					object.put("city", cityId);
					object.put("county", countyId);
					object.put("address", detailAddr);
					
					object.put("province_text", provinceText);
					object.put("city_text", cityText);
					object.put("county_text", countyText);
				}
				params.put("param", object);
				relativeUrl = "member/1234/updateMember";
				ConnectUtil.postRequest(this, relativeUrl, params, new ModifyUserTask(this, 4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The three area rows only start a fetch; the matching dialog appears later, when the
		// reply is handled.
		switch (v.getId()) {
		case R.id.tvCity:
			httpPost(2);
			break;
		case R.id.title_left_back:
			finish();
			break;
		case R.id.tvProvince:
			httpPost(1);
			break;
		case R.id.tvCounty:
			httpPost(3);
			break;

		case R.id.tvSave:
			// Location checks run in order province, city, county, detail and stop at the first
			// empty one with its own toast. For example, with a province shown but the city blank,
			// the city toast appears and nothing is sent.
			if (from.equals("location")) {
				String proviceText = tvProvince.getText().toString().trim();
				String cityText = tvCity.getText().toString().trim();
				String countyText = tvCounty.getText().toString().trim();
				detailAddr = etDetailAddress.getText().toString().trim();
				if(TextUtils.isEmpty(proviceText)){
					T.showShort(this, R.string.user_info_modifyAddress_province_select);
					return;
				}
				if(TextUtils.isEmpty(cityText)){
					T.showShort(this, R.string.user_info_modifyAddress_city_select);
					return;
				}
				if(TextUtils.isEmpty(countyText)){
					T.showShort(this, R.string.user_info_modifyAddress_county_select);
					return;
				}
				if(TextUtils.isEmpty(detailAddr)){
					T.showShort(this, R.string.user_info_modifyAddress_detailed_address);
					return;
				}
			}else{
				// Assigned before validation, so inputStr holds the new text even when a check
				// below rejects it.
				inputStr = etInfo.getText().toString().trim();
				if (TextUtils.isEmpty(inputStr)) {
					T.showShort(this,
							getString(R.string.user_info_input_null));
					return;
				}
				// Only phone and email get a format check; the other fields only need to be
				// non-empty.
				if ("phone".equals(from) && !BasicTool.isCellphone(inputStr)) {
					T.showShort(this,
							getString(R.string.user_account_phone_format_wrong));
					return;
				}
				if ("email".equals(from) && !BasicTool.isEmail(inputStr)) {
					T.showShort(this,
							getString(R.string.user_account_email_format_wrong));
					return;
				}
			}
			// Reached only after every check for the current mode has passed.
			httpPost(4);
			break;
		default:
			break;
		}
	}
	
	//请求数据，回调代码
	private class ModifyUserTask extends AsyncCallBack {
		/**
		 * The number given to httpPost; it picks which branch of resultCallBack handles the reply.
		 */
		private int flag; 
		public ModifyUserTask(Context context, int flag) {
			super(context);
			this.flag = flag;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			// 省份
			if(flag == 1){
				try {
					// Replies carry a "data" object whose "state" is "0" on success; for flags 1
					// to 3 any other state ends without a dialog or message.
					JSONObject data = result.getJSONObject("data");
					String state = data.getString("state");
					if ("0".equals(state)) {
						provinceList = BasicTool.jsonArrToList(data.getJSONArray("dataList").toString());
						
						// An empty or null list shows a toast and opens no dialog.
						if(provinceList == null || provinceList.size() < 1){
							T.showShort(ModifyUserInfoActivity.this, R.string.user_info_input_null);
							return;
						}
						// Names are built in list order, so the dialog position "which" points at
						// the same row in provinceList.
						String[] proviceNames = new String[provinceList.size()];
						for(int i = 0; i<provinceList.size(); i++){
							proviceNames[i] = (String) provinceList.get(i).get("title");
						}
						
						// The province dialog opens with no row checked (-1), while the city and
						// county dialogs pre-check row 0; in all three only a tap runs the
						// listener, so a pre-checked row alone sets no id.
						new AlertDialog.Builder(ModifyUserInfoActivity.this)
						.setTitle(R.string.user_info_modifyAddress_province_select)
						.setSingleChoiceItems(proviceNames, -1, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// String.valueOf makes a string from whatever type the map holds,
								// e.g. the number 12 becomes "12", so it can be compared with the
								// stored string id.
								String id = String.valueOf(provinceList.get(which).get("id"));
								// Another province drops the city and county picked under the old one.
								if (!id.equals(provinceId)) {
									// Chained assignment nulls all four fields in one statement,
									// so the guards in httpPost block city and county fetches
									// until new picks are made.
									cityId = cityText = countyId = countyText = null;
									tvCity.setText(null);
									tvCounty.setText(null);
								}
								provinceId = id;
								provinceText = (String) provinceList.get(which).get("title");
								tvProvince.setText(provinceText);
								dialog.dismiss();
							}
						}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//城市
			if(flag == 2){
				try {
					JSONObject data = result.getJSONObject("data");
					String state = data.getString("state");
					if ("0".equals(state)) {
						cityList = BasicTool.jsonArrToList(data.getJSONArray("dataList").toString());
						
						if(cityList == null || cityList.size() < 1){
							T.showShort(ModifyUserInfoActivity.this, R.string.user_info_input_null);
							return;
						}
						String[] cityNames = new String[cityList.size()];
						for(int i=0; i<cityList.size(); i++){
							cityNames[i] = (String) cityList.get(i).get("title");
						}
						new AlertDialog.Builder(ModifyUserInfoActivity.this)
						.setTitle(R.string.user_info_modifyAddress_city_select)
						.setSingleChoiceItems(cityNames, 0, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String id = String.valueOf(cityList.get(which).get("id"));
								// Another city drops the county picked under the old one.
								if (!id.equals(cityId)) {
									countyId = countyText = null;
									tvCounty.setText(null);
								}
								cityId = id;
								cityText = (String) cityList.get(which)
										.get("title");
								tvCity.setText(cityText);
								dialog.dismiss();
							}
						}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//县
			if(flag == 3){
				try {
					JSONObject data = result.getJSONObject("data");
					String state = data.getString("state");
					if ("0".equals(state)) {
						countyList = BasicTool.jsonArrToList(data.getJSONArray("dataList").toString());
						
						if(countyList == null || countyList.size() < 1){
							T.showShort(ModifyUserInfoActivity.this, R.string.user_info_input_null);
							return;
						}
						String[] countyNames = new String[countyList.size()];
						for(int i=0; i<countyList.size(); i++){
							countyNames[i] = (String) countyList.get(i).get("title");
						}
						new AlertDialog.Builder(ModifyUserInfoActivity.this)
						.setTitle(R.string.user_info_modifyAddress_county_select)
						.setSingleChoiceItems(countyNames, 0, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Counties have no lower level, so this tap clears nothing.
								countyId = String.valueOf(countyList.get(which).get("id"));
								countyText = (String) countyList.get(which).get("title");
								tvCounty.setText(countyText);
								dialog.dismiss();
							}
						}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The save reply must hold both "state" and "msg"; if either is missing, getString
			// throws and the catch below skips both the update and the toast.
			if(flag == 4){
				try {
					JSONObject data = result.getJSONObject("data");
					String state = data.getString("state");
					String msg = data.getString("msg");
					if("0".equals(state)){
						if (from.equals("nickName")) {
							BaseMainApp.getInstance().user.setNickName(inputStr);
						} else if (from.equals("name")) {
							BaseMainApp.getInstance().user.setName(inputStr);
						} else if (from.equals("email")) {
							BaseMainApp.getInstance().user.setEmail(inputStr);
						} else if (from.equals("phone")) {
							BaseMainApp.getInstance().user.setMobile(inputStr);
						} else if (from.equals("birthday")) {
							BaseMainApp.getInstance().user.setBirthday(inputStr);
						} else if (from.equals("location")) {
							// The county id and name are stored on the user as district.
							BaseMainApp.getInstance().user.setProvince(provinceId);
							BaseMainApp.getInstance().user.setProvince_text(provinceText);
							BaseMainApp.getInstance().user.setCity(cityId);
							BaseMainApp.getInstance().user.setCity_text(cityText);
							BaseMainApp.getInstance().user.setDistrict(countyId);
							BaseMainApp.getInstance().user.setDistrict_text(countyText);
							BaseMainApp.getInstance().user.setAddress(detailAddr);
						}
						// finish only schedules the close, so the toast below still shows, and it
						// shows the server message on success and on failure alike.
						finish();
					}
					T.showShort(ModifyUserInfoActivity.this, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
