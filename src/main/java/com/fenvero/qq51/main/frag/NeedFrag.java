/*
 * An Android fragment with a form that either publishes a new requirement (type 1) or edits an
 * existing one (type 2, prefilled from a JSON string in its arguments). When the view is built it
 * requests the country list and the service classification tree. Picking a country fetches that
 * country's cities, and picking a parent service type fills the child-type choices. The commit
 * button validates the form and posts one of three payloads through httpPost. NeedTask parses each
 * reply by its request flag and, on success, navigates back.
 */
package com.fenvero.qq51.main.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.MainActivity;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：发布的需求
 */
public class NeedFrag extends Fragment implements View.OnClickListener {
	/**
	 * Root of the inflated layout; every findViewById lookup in initView and initTitleView goes
	 * through it, so it must be set before initView runs.
	 */
	private View view;
	private TextView title;
	private TextView tvPriceType, tvCountry, tvCity, tvServiceParentType,
			tvServiceType, tvTimeUnit, tvCommmit;
	private LinearLayout linPriceTime, linPrice;
	private EditText etServiceName, etPrice, etUnitPrice, etUnitTime,
			etNeedTime, etShortDesc, etDescription;
	/**
	 * Labels shown in the single-choice dialogs; each index matches the same index in the backing
	 * list or JSON array, so the dialog's which argument can be used directly to look up ids.
	 */
	private String[] priceTypes, countrys, citys, serviceParentTypes,
			serviceTypes, timeUnits;
	/**
	 * Rows parsed from the server's result arrays; countrys and citys are built from them in the
	 * same order.
	 */
	private List<Map<String, Object>> countryData, cityData;
	/**
	 * The top-level classification tree, and the children of the currently chosen parent (or a
	 * one-entry array standing for the parent itself when it has no children).
	 */
	private JSONArray serviceClassifyArray, currentChildClassifyArray;
	private JSONObject getedData;
	private String getedServerId;
	/**
	 * type is 1 for publish and 2 for edit. priceType is -1 until a price type is chosen;
	 * otherwise it indexes priceTypes, where 0 and 1 use a single price and 2 uses unit price,
	 * unit time and minimum time.
	 */
	private int type, priceType = -1;
	/**
	 * Form values copied from the widgets or dialogs just before httpPost reads them to build the
	 * request body.
	 */
	private String serviceName = null, price = null, unitPrice = null,
			unitTime = null, unitTimeText = null, minTime = null,
			countryId, cityId, serviceParentTypeId, serviceParentTypeName,
			serviceTypeId, serviceTypeName, shortDesc = null,
			description = null, countryName, cityName;
	private Activity activity;

	/**
	 * Stores type in the arguments bundle as well as the field, so a copy re-created through the
	 * no-argument constructor still gets it back in onAttach.
	 */
	public NeedFrag(int type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	/**
	 * Used when the framework re-creates the fragment; type is then restored only from the
	 * arguments in onAttach.
	 */
	public NeedFrag() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_need, container, false);
		initView();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for dialogs, toasts, requests and callbacks that run after the network replies.
		this.activity = activity;
		// onAttach runs before onCreateView, so type is already restored when initView and
		// initTitleView branch on it.
		type = getArguments().getInt("type");
	}

	private void initView() {
		// Default unit text until showTimeUnitDialog replaces it; this default is sent for flag 5
		// if the user never opens the unit dialog.
		unitTimeText = getString(R.string.need_release_unit_time_hour);
		countryData = new ArrayList<Map<String, Object>>();
		cityData = new ArrayList<Map<String, Object>>();
		priceTypes = getResources().getStringArray(R.array.price_types);
		timeUnits = getResources().getStringArray(R.array.time_units);

		initTitleView();

		tvPriceType = (TextView) view.findViewById(R.id.tvPriceType);
		tvCountry = (TextView) view.findViewById(R.id.tvCountry);
		tvCity = (TextView) view.findViewById(R.id.tvCity);
		tvServiceParentType = (TextView) view
				.findViewById(R.id.tvServiceParentType);
		tvServiceType = (TextView) view.findViewById(R.id.tvServiceType);
		linPriceTime = (LinearLayout) view.findViewById(R.id.linPriceTime);
		linPrice = (LinearLayout) view.findViewById(R.id.linPrice);
		tvTimeUnit = (TextView) view.findViewById(R.id.tvTimeUnit);
		etServiceName = (EditText) view.findViewById(R.id.etServiceName);
		etPrice = (EditText) view.findViewById(R.id.etPrice);
		etUnitPrice = (EditText) view.findViewById(R.id.etUnitPrice);
		etUnitTime = (EditText) view.findViewById(R.id.etUnitTime);
		etNeedTime = (EditText) view.findViewById(R.id.etNeedTime);
		etShortDesc = (EditText) view.findViewById(R.id.etShortDesc);
		etDescription = (EditText) view.findViewById(R.id.etDescription);
		tvCommmit = (TextView) view.findViewById(R.id.tvCommmit);

		// The price block stays hidden until a price type is picked in showPriceTypeDialog.
		linPrice.setVisibility(View.GONE);

		tvPriceType.setOnClickListener(this);
		tvServiceParentType.setOnClickListener(this);
		tvServiceType.setOnClickListener(this);
		tvCountry.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvTimeUnit.setOnClickListener(this);
		tvCommmit.setOnClickListener(this);

		// Prefill runs before the network calls, so countryId is already known when the country
		// reply arrives and triggers the city request.
		if (type == 2) {
			initData();
		}

		// Both requests run asynchronously with an empty loading message; their results land in
		// NeedTask.resultCallBack as flag 1 and flag 3.
		httpPost(1, "");// 地址数据
		httpPost(3, "");// 服务类型
	}

	/**
	 * Parses the data argument and fills the form. Price type and both service types are locked
	 * because the edit request (flag 6) does not send them. A missing key throws a JSONException,
	 * which is caught, so the fields after that key stay unset.
	 */
	private void initData() {
		try {
			if (getArguments() != null) {
				getedData = new JSONObject(getArguments().getString("data"));

				getedServerId = getedData.getString("id");
				// priceTypeNo arrives as a string and must be a valid index into priceTypes, e.g.
				// "2" selects priceTypes[2].
				priceType = Integer.parseInt(getedData.getString("priceTypeNo"));
				tvPriceType.setText(priceTypes[priceType]);
				tvPriceType.setEnabled(false);
				etServiceName.setText(getedData.getString("serviceName"));

				countryId = getedData.getString("param4");
				cityId = getedData.getString("param5");
				countryName = getedData.getString("country");
				cityName = getedData.getString("city");
				tvCountry.setText(countryName);
				tvCity.setText(cityName);
				serviceTypeId = getedData.getString("serverTypeId");
				serviceTypeName = getedData.getString("className");
				// With no parent id, the service type counts as its own parent, which matches the
				// one-entry child list showServiceTypeDialog builds for a parent without children.
				if (getedData.has("parentClassId")
						&& BasicTool.isNotEmpty(getedData
								.getString("parentClassId"))) {
					serviceParentTypeId = getedData.getString("parentClassId");
					serviceParentTypeName = getedData
							.getString("parentClassName");
				} else {
					serviceParentTypeId = serviceTypeId;
					serviceParentTypeName = serviceTypeName;
				}
				tvServiceParentType.setText(serviceParentTypeName);
				tvServiceType.setText(serviceTypeName);
				tvServiceParentType.setEnabled(false);
				tvServiceType.setEnabled(false);
				etShortDesc.setText(getedData.getString("shortDesc"));
				etDescription.setText(getedData.getString("description"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initTitleView() {
		title = (TextView) view.findViewById(R.id.title_content_text);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.need_release);
		// Edit mode changes the title and shows a back icon, whose click is handled in onClick.
		if (type == 2) {
			title.setText(R.string.need_modify);
			ImageView imgBack = (ImageView) view
					.findViewById(R.id.title_left_back);
			imgBack.setVisibility(View.VISIBLE);
			imgBack.setOnClickListener(this);
		}
	}

	/**
	 * 功能说明：网络请求
	 * 
	 * @param flag
	 *            1：获取国家数据;2：获取城市数据;3：获取服务分类数据;4:发布一般需求; 5:发布招标类需求;
	 *            6:编辑需求
	 * @param msg
	 *            载入对话框提示文字
	 */
	private void httpPost(int flag, String msg) {
		RequestParams params = new RequestParams();

		JSONObject object = new JSONObject();
		String relativeUrl = "";
		try {
			// Flag 1 sends no param object; the other flags wrap their fields in a JSON object
			// under the key param.
			if (flag == 1) {// 获取国家数据
				relativeUrl = "member/1234/getIndexDataCodeGroupList";
			} else if (flag == 2) {// 获取城市数据
				// The city request uses the currently selected countryId as groupId, so a country
				// must be chosen (or prefilled) first.
				object.put("groupId", countryId);
				params.put("param", object);
				relativeUrl = "member/1234/dataCodeGroupList";
			} else if (flag == 3) {// 获取服务分类
				object.put("isRecommend", "");
				params.put("param", object);
				relativeUrl = "product/1234/product/getClassTree";
			} else if (flag == 4) {// 发布一般需求
				object.put("serviceName", serviceName);
				// Sent as a string, e.g. priceType 1 becomes "1".
				object.put("priceTypeNo", priceType + "");
				object.put("country", countryName);
				object.put("param4", countryId);
				object.put("price", price);
				object.put("city", cityName);
				object.put("param5", cityId);
				object.put("serverTypeId", serviceTypeId);
				object.put("shortDesc", shortDesc);
				object.put("description", description);
				// The member id comes from the application singleton.
				object.put("productMemberId", BaseMainApp.getInstance().mid);
				params.put("param", object);
				relativeUrl = "product/1234/product/addRequirement";
			} else if (flag == 5) {// 发布招标类需求
				object.put("serviceName", serviceName);
				object.put("priceTypeNo", priceType + "");
				object.put("unitPrice", unitPrice);
				object.put("unitTime", unitTime);
				object.put("unitTimeText", unitTimeText);
				object.put("minTime", minTime);
				object.put("country", countryName);
				object.put("param4", countryId);
				object.put("city", cityName);
				object.put("param5", cityId);
				object.put("serverTypeId", serviceTypeId);
				object.put("shortDesc", shortDesc);
				object.put("description", description);
				object.put("productMemberId", BaseMainApp.getInstance().mid);

				params.put("param", object);
				relativeUrl = "product/1234/product/addRequirement";
			} else if (flag == 6) {// 编辑需求
				object.put("serverId", getedServerId);
				object.put("serviceName", serviceName);
				object.put("country", countryName);
				object.put("param4", countryId);
				object.put("city", cityName);
				object.put("param5", cityId);
				object.put("shortDesc", shortDesc);
				object.put("description", description);
				object.put("channelId", "27");
				params.put("param", object);
				relativeUrl = "product/1234/product/updateRequirement";
			}

			// The flag travels with the callback so the reply is parsed by the branch that matches
			// the request.
			ConnectUtil.postRequest(activity, relativeUrl, params,
					new NeedTask(activity, flag, msg));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 说明：异步网络访问
	 * 
	 */
	private class NeedTask extends AsyncCallBack {
		/**
		 * Copy of the request flag, used in resultCallBack to choose how to read the reply.
		 */
		private int flag;
		private String msg;

		public NeedTask(Context context, int flag, String msg) {
			super(context);
			this.flag = flag;
			this.msg = msg;
		}

		@Override
		public String getLoadingMsg() {
			// Returns the text given to httpPost as the loading prompt; flags 1 and 3 pass an
			// empty string.
			return msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				// Every branch reads the data object first; if it or any later key is missing, the
				// JSONException is caught below and the UI is left unchanged.
				JSONObject data = result.getJSONObject("data");
				if (flag == 1) {
					JSONArray countryArray = data.getJSONArray("result");
					// Rows are appended to whatever the list already holds, and the country labels
					// are rebuilt from the whole list.
					countryData.addAll(BasicTool.jsonArrToList(countryArray
							.toString()));

					if (countryData != null && countryData.size() > 0) {
						countrys = new String[countryData.size()];
						for (int i = 0; i < countryData.size(); i++)
							countrys[i] = String.valueOf(countryData.get(i)
									.get("group_name"));
					}

					// In edit mode the country is already known, so cities are fetched as soon as
					// countries arrive. isAdded keeps getString from being called on a detached
					// fragment.
					if (type == 2 && isAdded()) {
						httpPost(2, getString(R.string.loading_tip));
					}
				} else if (flag == 2) {
					JSONArray cityArray = data.getJSONArray("result");
					// showLocationDialog clears cityData before requesting a new country's cities,
					// so after a country change the list holds only the newly fetched rows.
					cityData.addAll(BasicTool.jsonArrToList(cityArray
							.toString()));

					if (cityData != null && cityData.size() > 0) {
						citys = new String[cityData.size()];
						for (int i = 0; i < cityData.size(); i++)
							citys[i] = String.valueOf(cityData.get(i).get(
									"itemName"));
					}
				} else if (flag == 3) {
					// Each top-level entry must have a name; its classList children are read later
					// when that parent is picked.
					serviceClassifyArray = data.getJSONArray("result");
					if (serviceClassifyArray != null
							&& serviceClassifyArray.length() > 0) {
						serviceParentTypes = new String[serviceClassifyArray
								.length()];
						for (int i = 0; i < serviceClassifyArray.length(); i++) {
							serviceParentTypes[i] = serviceClassifyArray
									.getJSONObject(i).getString("name");
						}
					}
				} else if (flag == 4) {
					// A state of "0" means success; the server's msg is toasted either way.
					String msg = data.getString("msg");
					String state = data.getString("state");
					Toast.makeText(activity, msg, 2 * 1000).show();
					// Only when the host is exactly MainActivity does it navigate back and clear
					// the activity's reference to this fragment.
					if (state.equals("0")
							&& activity.getClass().equals(MainActivity.class)) {// 提交成功并返回发布结果界面
						((MainActivity) activity).onBackPressed();
						((MainActivity) activity).setNeedFragNull();
					}
				} else if (flag == 5) {
					String msg = data.getString("msg");
					String state = data.getString("state");
					Toast.makeText(activity, msg, 2 * 1000).show();
					if (state.equals("0")
							&& activity.getClass().equals(MainActivity.class)) {// 提交成功并返回结果界面
						((MainActivity) activity).onBackPressed();
						((MainActivity) activity).setNeedFragNull();
					}
				} else if (flag == 6) {
					String msg = data.getString("msg");
					String state = data.getString("state");
					Toast.makeText(activity, msg, 2 * 1000).show();
					// A successful edit only navigates back.
					if (state.equals("0")) {// 编辑成功并返回发布结果界面
						activity.onBackPressed();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 功能说明：显示价格类型选择对话框
	 * 
	 */
	private void showPriceTypeDialog() {
		// Picking a price type also decides which price inputs are shown.
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.home_city_select))
				.setSingleChoiceItems(priceTypes, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								priceType = which;
								tvPriceType.setText(priceTypes[which]);
								linPrice.setVisibility(View.VISIBLE);
								// e.g. which = 2 hides the single price field and shows the unit
								// price and time row, while 0 or 1 does the opposite.
								if (priceType == 0 || priceType == 1) {
									etPrice.setVisibility(View.VISIBLE);
									linPriceTime.setVisibility(View.GONE);
								} else if (priceType == 2) {
									etPrice.setVisibility(View.GONE);
									linPriceTime.setVisibility(View.VISIBLE);
								}
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * 功能说明：显示价格时间单位选择对话框
	 * 
	 */
	private void showTimeUnitDialog() {
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.home_city_select))
				.setSingleChoiceItems(timeUnits, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Stores the chosen label itself, not its index; flag 5 sends this
								// text as unitTimeText.
								unitTimeText = timeUnits[which];
								tvTimeUnit.setText(unitTimeText);
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * 功能说明：显示国家城市选择对话框
	 * 
	 * @param type
	 */
	private void showLocationDialog(final int type) {
		// The type parameter hides the field of the same name: here 1 means country and 2 means
		// city.
		String[] typeNames = null;
		if (type == 1) {
			typeNames = countrys;
		} else if (type == 2) {
			typeNames = citys;
		}

		new AlertDialog.Builder(activity)
				.setTitle(getString(R.string.home_city_select))
				.setSingleChoiceItems(typeNames, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (type == 1) {
									// which indexes countryData directly because countrys was
									// built from it in the same order.
									countryId = String.valueOf(countryData.get(
											which).get("id"));
									countryName = String
											.valueOf(countryData.get(which).get(
													"group_name"));
									// Changing country clears the old cities and city choice
									// before fetching the new list; until it arrives, the city
									// click shows a tip instead of a dialog.
									cityData.clear();
									cityId = null;
									cityName = null;
									tvCountry.setText(countryName);
									tvCity.setText("");
									httpPost(2, getString(R.string.loading_tip));
								} else if (type == 2) {
									cityId = String.valueOf(cityData
											.get(which).get("id"));
									cityName = String.valueOf(cityData.get(which)
											.get("itemName"));
									tvCity.setText(cityName);
								}
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 功能说明：显示服务类型选择对话框
	 * 
	 * @param type
	 */
	private void showServiceTypeDialog(final int type) {
		// Here type 1 means the parent classification and 2 means the child classification.
		String[] typeNames = null;
		if (type == 1) {
			typeNames = serviceParentTypes;
		} else if (type == 2) {
			typeNames = serviceTypes;
		}

		new AlertDialog.Builder(activity)
				.setTitle(getString(R.string.home_city_select))
				.setSingleChoiceItems(typeNames, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									if (type == 1) {
										// Picking a parent clears any previously chosen child, so
										// the commit checks fail until a child is picked again.
										JSONObject obj = serviceClassifyArray
												.getJSONObject(which);
										serviceParentTypeId = obj
												.getString("id");
										serviceParentTypeName = obj
												.getString("name");
										serviceTypeId = null;
										serviceTypeName = null;

										tvServiceParentType
												.setText(serviceParentTypeName);
										tvServiceType.setText("");

										if (obj.has("classList")
												&& obj.getJSONArray(
														"classList").length() > 0) {
											currentChildClassifyArray = obj
													.getJSONArray("classList");
										} else {
											// A parent without children becomes its own only
											// child. e.g. a parent with id "7" and no classList
											// gives serviceTypes holding only its name, and
											// picking it sets serviceTypeId to "7".
											currentChildClassifyArray = new JSONArray();
											JSONObject tempObj = new JSONObject();
											tempObj.put("name",
													serviceParentTypeName);
											tempObj.put("id",
													serviceParentTypeId);
											currentChildClassifyArray
													.put(tempObj);
										}

										if (currentChildClassifyArray != null
												&& currentChildClassifyArray
														.length() > 0) {
											serviceTypes = new String[currentChildClassifyArray
													.length()];
											for (int i = 0; i < currentChildClassifyArray
													.length(); i++) {
												serviceTypes[i] = currentChildClassifyArray
														.getJSONObject(i)
														.getString("name");
											}
										}
									} else if (type == 2) {
										// which indexes currentChildClassifyArray because
										// serviceTypes was built from it in the same order.
										JSONObject obj = currentChildClassifyArray
												.getJSONObject(which);
										serviceTypeId = obj.getString("id");
										serviceTypeName = obj.getString("name");
										tvServiceType.setText(serviceTypeName);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 功能说明：发布需求按钮点击
	 * 
	 */
	private void handleCommit() {
		// Validates in a fixed order (name, price type, price fields, location, service types,
		// descriptions); the first failure shows a toast and nothing is sent.
		serviceName = etServiceName.getText().toString();
		if (!BasicTool.isNotEmpty(serviceName)) {
			Toast.makeText(activity,
					getString(R.string.need_release_service_name_null),
					2 * 1000).show();
		} else {
			if (priceType == -1) {
				Toast.makeText(activity,
						getString(R.string.need_release_price_type_null),
						2 * 1000).show();
			} else {
				if (priceType == 0 || priceType == 1) {
					price = etPrice.getText().toString();
					if (!BasicTool.isNotEmpty(price)) {
						Toast.makeText(activity,
								getString(R.string.need_release_price_null),
								2 * 1000).show();
						return;
					}
				} else if (priceType == 2) {
					unitPrice = etUnitPrice.getText().toString();
					unitTime = etUnitTime.getText().toString();
					minTime = etNeedTime.getText().toString();
					// Any one of the three unit fields left blank blocks the submit with the same
					// price message used for the single price.
					if (unitPrice.equals("") || unitTime.equals("")
							|| minTime.equals("")) {
						Toast.makeText(activity,
								getString(R.string.need_release_price_null),
								2 * 1000).show();
						return;
					}
				}

				if (BasicTool.isNotEmpty(countryId)
						&& BasicTool.isNotEmpty(cityId)) {
					if (BasicTool.isNotEmpty(serviceParentTypeId)
							&& BasicTool.isNotEmpty(serviceTypeId)) {
						shortDesc = etShortDesc.getText().toString();
						description = etDescription.getText().toString();
						if (BasicTool.isNotEmpty(shortDesc)
								&& BasicTool.isNotEmpty(description)) {
							// The price type picks the payload: 0 or 1 sends flag 4 with a single
							// price, and 2 sends flag 5 with the unit fields.
							if (priceType == 0 || priceType == 1) {
								httpPost(4, getString(R.string.submit_tip));
							} else if (priceType == 2) {
								httpPost(5, getString(R.string.submit_tip));
							}
						} else {
							Toast.makeText(
									activity,
									getString(R.string.need_release_description_null),
									2 * 1000).show();
						}
					} else {
						Toast.makeText(
								activity,
								getString(R.string.need_release_service_type_null),
								2 * 1000).show();
					}
				} else {
					Toast.makeText(activity,
							getString(R.string.need_release_location_null),
							2 * 1000).show();
				}
			}
		}
	}

	/**
	 * 功能说明：编辑需求按钮点击
	 * 
	 */
	private void handleModify() {
		// Same checks as handleCommit except the price ones, since the price type is locked when
		// editing.
		serviceName = etServiceName.getText().toString();
		if (!BasicTool.isNotEmpty(serviceName)) {
			Toast.makeText(activity,
					getString(R.string.need_release_service_name_null),
					2 * 1000).show();
		} else {
			if (BasicTool.isNotEmpty(countryId)
					&& BasicTool.isNotEmpty(cityId)) {
				if (BasicTool.isNotEmpty(serviceParentTypeId)
						&& BasicTool.isNotEmpty(serviceTypeId)) {
					shortDesc = etShortDesc.getText().toString();
					description = etDescription.getText().toString();
					if (BasicTool.isNotEmpty(shortDesc)
							&& BasicTool.isNotEmpty(description)) {
						httpPost(6, getString(R.string.submit_tip));
					} else {
						Toast.makeText(activity,
								getString(R.string.need_release_description_null),
								2 * 1000).show();
					}
				} else {
					Toast.makeText(activity,
							getString(R.string.need_release_service_type_null),
							2 * 1000).show();
				}
			} else {
				Toast.makeText(activity,
						getString(R.string.need_release_location_null),
						2 * 1000).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvPriceType:
			showPriceTypeDialog();
			break;
		case R.id.tvTimeUnit:
			showTimeUnitDialog();
			break;
		case R.id.tvCountry:
			// Countries load asynchronously; until the reply arrives a tip is shown instead of an
			// empty dialog.
			if (countryData == null || countryData.size() < 1) {
				Toast.makeText(activity,
						getString(R.string.need_release_country_tip),
						2 * 1000).show();
			} else {
				showLocationDialog(1);
			}
			break;
		case R.id.tvCity:
			// A city can be chosen only after a country is chosen and its cities have loaded.
			if (!BasicTool.isNotEmpty(countryId)) {
				Toast.makeText(activity,
						getString(R.string.need_release_city_tip1),
						2 * 1000).show();
			} else {
				if (cityData == null || cityData.size() < 1) {
					Toast.makeText(activity,
							getString(R.string.need_release_city_tip2),
							2 * 1000).show();
				} else {
					showLocationDialog(2);
				}
			}
			break;
		case R.id.tvServiceParentType:
			if (serviceClassifyArray == null
					|| serviceClassifyArray.length() < 1) {
				Toast.makeText(activity,
						getString(R.string.need_release_service_type_tip),
						2 * 1000).show();
			} else {
				showServiceTypeDialog(1);
			}
			break;
		case R.id.tvServiceType:
			// A child type needs a chosen parent; a parent without children still gets its
			// one-entry list.
			if (!BasicTool.isNotEmpty(serviceParentTypeId)) {
				Toast.makeText(
						activity,
						getString(R.string.need_release_service_child_type_tip1),
						2 * 1000).show();
			} else {
				if (currentChildClassifyArray == null
						|| currentChildClassifyArray.length() < 1) {
					Toast.makeText(
							activity,
							getString(R.string.need_release_service_child_type_tip2),
							2 * 1000).show();
				} else {
					showServiceTypeDialog(2);
				}
			}
			break;
		case R.id.tvCommmit:
			// The mode chosen at construction decides whether the button publishes or edits.
			if (type == 1) {
				handleCommit();
			} else if (type == 2) {
				handleModify();
			}
			break;
		case R.id.title_left_back:
			// The back icon is wired up only in edit mode.
			activity.onBackPressed();
			break;
		default:
			break;
		}
	}
}
