/*
 * Shows the comment summary for one service, whose id arrives in the "serverId" intent extra. Four
 * radio buttons and a four-page ViewPager mirror each other: checking a button turns the pager,
 * and swiping checks the matching button. Each page is a ServiceCommentListFrag built with its own
 * filter value. One POST fetches the good, medium and bad counts. Its callback stores them in data
 * and then fills the button labels, the percentage texts and the progress bars.
 */
package com.fenvero.qq51.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.CommFragmentPagerAdapter;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.frag.ServiceCommentListFrag;
import com.fenvero.qq51.utils.Arith;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCommentActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener {

	private TextView tvAllGoodPercent, tvGoodPercent, tvNaturePercent,
			tvBadPercent;

	private RadioButton rBtnAllComment, rBtnGoodComment, rBtnNatureComment,
			rBtnBadComment;

	private ViewPager vPagerComment;
	
	private ProgressBar proBarGood, proBarNature, proBarBad;

	private String pId = null;

	/**
	 * Format string taken from resources in onCreate. It is filled with a label and a count, and
	 * the result is parsed as HTML for the button text.
	 */
	private static String commonText = null;
	
	/**
	 * The "countMap" object of the response, assigned only in the request callback.
	 */
	private JSONObject data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_service_comment);
		getIntentData();
		// Assigned before initView starts the request whose callback formats the button labels
		// with it.
		commonText = getResources().getString(R.string.comment_rbtn_all);
		initView();
	}

	private void getIntentData() {
		pId = getIntent().getStringExtra("serverId");
	}

	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		imgBack.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getString(R.string.service_detail_comment_title));
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceCommentActivity.this.finish();
			}
		});
	}

	private void initView() {
		initHeadView();
		rBtnAllComment = (RadioButton) findViewById(R.id.rbAllComment);
		rBtnGoodComment = (RadioButton) findViewById(R.id.rbGoodComment);
		rBtnNatureComment = (RadioButton) findViewById(R.id.rbNatureComment);
		rBtnBadComment = (RadioButton) findViewById(R.id.rbBadComment);
		tvAllGoodPercent = (TextView) findViewById(R.id.tvGoodCommentPercent);
		tvGoodPercent = (TextView) findViewById(R.id.tvGoodCommPercent);
		tvNaturePercent = (TextView) findViewById(R.id.tvNatureCommentPercent);
		tvBadPercent = (TextView) findViewById(R.id.tvBadCommentPercent);
		// The pager must exist before the listeners are attached, because onCheckedChanged calls
		// vPagerComment.setCurrentItem.
		initViewPager();
		rBtnAllComment.setOnCheckedChangeListener(this);
		rBtnGoodComment.setOnCheckedChangeListener(this);
		rBtnNatureComment.setOnCheckedChangeListener(this);
		rBtnBadComment.setOnCheckedChangeListener(this);
		// Checking All after the listeners are attached runs onCheckedChanged once, which enlarges
		// its text and shows page 0.
		rBtnAllComment.setChecked(true);

		proBarGood = (ProgressBar) findViewById(R.id.proBarGoodComment);
		proBarNature = (ProgressBar) findViewById(R.id.proBarNatureComment);
		proBarBad = (ProgressBar) findViewById(R.id.proBarBadComment);
		
		httpPost();
	}

	/**
	 * Posts one query for this pid. Only the countMap part of the reply is used, to fill the
	 * header and tabs.
	 */
	private void httpPost() {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("channelId", "27");
			object.put("pageSize", "1");
			object.put("pageIndex", "0");
			object.put("rowCount", 1);
			object.put("pid", pId);
			object.put("pelevel", "0");
			params.put("param", object); 
			relativeUrl = "member/1234/comment/weblist";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(this, relativeUrl, params,
				new AsyncCallBack(this) {
					@Override
					protected void resultCallBack(JSONObject result) {
						super.resultCallBack(result);
						try {
							// If "data", "countMap" or any count key is missing, the JSONException
							// is only logged and the views keep their layout values.
							ServiceCommentActivity.this.data = result.getJSONObject("data")
									.getJSONObject("countMap");
							ServiceCommentActivity.this.initViewData();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public String getLoadingMsg() {
						return ServiceCommentActivity.this.getString(R.string.loading_tip);
					}
				});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.isChecked()){
			buttonView.setTextSize(16);
		}else{
			buttonView.setTextSize(12);
		}
		if (rBtnAllComment.isChecked()) {
			vPagerComment.setCurrentItem(0);
		} else if (rBtnGoodComment.isChecked()) {
			vPagerComment.setCurrentItem(1);
		} else if (rBtnNatureComment.isChecked()) {
			vPagerComment.setCurrentItem(2);
		} else if (rBtnBadComment.isChecked()) {
			vPagerComment.setCurrentItem(3);
		}
	}

	/**
	 * Pages 0 to 3 match the All, Good, Nature and Bad buttons. The filter values differ from the
	 * page index except on pages 0 and 2: page 1 gets "3" and page 3 gets "1".
	 */
	private void initViewPager() {
		vPagerComment = (ViewPager) findViewById(R.id.vPagerComments);
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(new ServiceCommentListFrag("0", pId));
		list.add(new ServiceCommentListFrag("3", pId));
		list.add(new ServiceCommentListFrag("2", pId));
		list.add(new ServiceCommentListFrag("1", pId));
		CommFragmentPagerAdapter adapter = new CommFragmentPagerAdapter(
				getSupportFragmentManager(), list);
		vPagerComment.setAdapter(adapter);
		vPagerComment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					rBtnAllComment.setChecked(true);
				} else if (position == 1) {
					rBtnGoodComment.setChecked(true);
				} else if (position == 2) {
					rBtnNatureComment.setChecked(true);
				} else if (position == 3) {
					rBtnBadComment.setChecked(true);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private void initViewData() throws JSONException{
		initOrUpdateBtnsText(data);
		initOrUpdatePercentData(data);
	}
	
	/**
	 * Each share is count/total times 100, cast to int, which drops the fraction. With one comment
	 * of each kind, every share is about 33.3 and shows as 33, so the three can sum below 100.
	 */
	private void initOrUpdatePercentData(JSONObject data) throws NumberFormatException, JSONException{
		int goodCount = data.getInt("goodCount");
		int badCount = data.getInt("badCount");
		int mediumCount = data.getInt("mediumCount");
		int totalCount = goodCount + badCount + mediumCount;
		int goodPercent = 0, naturePercent = 0, badPercent = 0;
		// A zero total skips the division and leaves every percentage at 0.
		if(totalCount != 0){
			goodPercent = (int) Arith.mul(Arith.div(goodCount, totalCount), 100.0);
			naturePercent = (int) Arith.mul(Arith.div(mediumCount, totalCount), 100.0);
			badPercent = (int) Arith.mul(Arith.div(badCount, totalCount), 100.0);
		}
		proBarGood.setProgress(goodPercent);
		proBarNature.setProgress(naturePercent);
		proBarBad.setProgress(badPercent);
		// The headline shows the same good percentage without parentheses.
		tvAllGoodPercent.setText(goodPercent + "%");
		tvGoodPercent.setText("("+goodPercent+"%)");
		tvNaturePercent.setText("("+naturePercent+"%)");
		tvBadPercent.setText("("+badPercent+"%)");
	}

	/**
	 * Only the Good, Bad and Nature labels get counts; All keeps its own text. The counts are read
	 * as strings and inserted unchanged.
	 */
	private void initOrUpdateBtnsText(JSONObject data) throws JSONException {
		rBtnGoodComment.setText(Html.fromHtml(String.format(commonText,
				getString(R.string.service_detail_comment_good),
				data.getString("goodCount"))));
		rBtnBadComment.setText(Html.fromHtml(String.format(commonText,
				getString(R.string.service_detail_comment_bad),
				data.getString("badCount"))));
		rBtnNatureComment.setText(Html.fromHtml(String.format(commonText,
				getString(R.string.service_detail_comment_nature),
				data.getString("mediumCount"))));
	}
}
