/*
 * Loads one service by the id in the "serverId" intent extra and shows its image carousel, name,
 * prices, comment stats and HTML description. httpPost sends one of two requests, and DetailTask
 * routes the reply by the same flag. Flag 1 loads the details into serviceObject, then wires the
 * action buttons and fills the views. Flag 2 adds the service to the member's favorites and shows
 * the server's message. Every action except back first checks login. The carousel timer starts
 * when images exist and is stopped in onDestroy.
 */
package com.fenvero.qq51.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.ViewPageAdapter;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.common.ComParamsSet;
import com.fenvero.qq51.common.ViewPageDataHandler;
import com.fenvero.qq51.common.listener.ViewPageDotsListener;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.login.LoginActivity;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.WebViewInitTool;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetailActivity extends Activity implements View.OnClickListener{

	private WebView mWebView;
	/**
	 * The "result" object of the detail reply. It is null until that reply arrives, which is why
	 * the buttons that read it are wired only afterwards.
	 */
	private JSONObject serviceObject;
	
	private ViewPager myTopPager;

	/**
	 * Stays null when the service has no images, which is why onDestroy checks it.
	 */
	private ViewPageDotsListener pageDotsListener = null;
	
	private List<View> imageViews = null;

	private List<ImageView> dots = null;
	
	private TextView tvServiceName, tvDescription;

	private TextView tvGoodCommentRate , tvCommentCount , tvHint , tvPrice , tvNeedPay , tvConsult , tvCollect , tvPayNow;
	
	private String serverId = null;
	
	/**
	 * Same as this; used for requests, intents and the toast.
	 */
	private Context context = null;
	
	private LinearLayout linComments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_service_detail);
		serverId = getIntent().getStringExtra("serverId");
		context = this;
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The carousel's timer would otherwise keep paging this screen's pager after it is gone.
		if (pageDotsListener != null) {
			pageDotsListener.timeStop();
		}
	}

	private void initHeadView() {
		TextView contentTV = (TextView) findViewById(R.id.title_content_text);
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		contentTV.setVisibility(View.VISIBLE);
		contentTV.setText(getString(R.string.service_detail_title));
		backBtn.setVisibility(View.VISIBLE);
		contentTV.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	private void initView() {
		initHeadView();
		mWebView = (WebView) findViewById(R.id.mWebView);
		myTopPager = (ViewPager) findViewById(R.id.viewPagerTopShow);
		ComParamsSet.setVpBorderHeight(this,(RelativeLayout)findViewById(R.id.frag_main_border));
		tvServiceName = (TextView) findViewById(R.id.tvServiceName);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvGoodCommentRate = (TextView) findViewById(R.id.tvGoodCommentRate);
		tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);
		tvHint = (TextView) findViewById(R.id.tvHint);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvNeedPay = (TextView) findViewById(R.id.tvNeedPay);
		tvConsult = (TextView) findViewById(R.id.tvConsult);
		tvCollect = (TextView) findViewById(R.id.tvCollect);
		tvPayNow = (TextView) findViewById(R.id.tvPayNow);    
		tvHint.setVisibility(View.VISIBLE);
        
		// The detail request is sent only after every view field is bound, because its callback
		// writes into them.
		httpPost(1, getString(R.string.loading_tip));
	}

	/**
	 * Called from the detail reply rather than initView, so pay, consult, collect and comments
	 * can't be tapped before serviceObject is set. Back is wired earlier in initHeadView.
	 */
	private void initListener(){
		linComments = (LinearLayout) findViewById(R.id.linComments);
		tvCollect.setOnClickListener(this);
		tvPayNow.setOnClickListener(this);
		tvConsult.setOnClickListener(this);
		linComments.setOnClickListener(this);
	}
	
	/**
	 * Flag 1 fetches the details by serverId. Flag 2 posts the member's mid with serverId as
	 * productId to add a favorite.
	 */
	private void httpPost(int flag, String msg) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			String relativeUrl = "";
			if(flag == 1){
				object.put("serverId", serverId);
				
				params.put("param", object);
				relativeUrl = "product/1234/product/getIndexServiceDetail";
			}else if(flag == 2){
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("productId", serverId);
				object.put("channelId", "27");
				
				params.put("param", object);
				relativeUrl = "member/1234/comment/addMemberFavory";
			}
			ConnectUtil.postRequest(context, relativeUrl, params, new DetailTask(context, flag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Carries the request's flag so that one callback class can route either reply, and its
	 * loading text for the progress display.
	 */
	private class DetailTask extends AsyncCallBack{
		private int flag; 
		private String msg;
		public DetailTask(Context context, int flag, String msg) {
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
			super.resultCallBack(result);
			try{
				// Both replies wrap their payload in "data". A missing key is only logged, and the
				// remaining steps are skipped.
				JSONObject data = result.getJSONObject("data");
				if(flag == 1){
					serviceObject = data.getJSONObject("result");
					// Listeners are attached before initViewData, so the buttons work even if
					// filling the views throws partway.
					initListener();
					initViewData();
				}else if(flag == 2){
					String msg = data.getString("msg");
					// Shows the server's own message for the favorite request.
					Toast.makeText(ServiceDetailActivity.this.context, msg, 2000).show();
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs carousel, text fields, then web view. An exception in one step stops the later steps.
	 */
	private void initViewData() throws JSONException{
		advDataHandler();
		initData();
		initWebView();
	}
	
	/**
	 * The description HTML is loaded as data with no base URL. A tapped link opens inside this
	 * same WebView, because the override loads it there and returns true.
	 */
	private void initWebView() throws JSONException{
		WebViewInitTool.init(this, mWebView);     
        WebSettings settings = mWebView.getSettings();          
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);      
        mWebView.loadDataWithBaseURL(null, 
        		serviceObject.getString("description"),
        		"text/html", "utf-8", null);  
        mWebView.setWebViewClient(new WebViewClient() {    
            @Override
            public void onPageFinished(WebView view, String url) {  
                        super.onPageFinished(view, url);
                  }        
                  @Override
                  public boolean shouldOverrideUrlLoading(WebView view,                
                        String url) {            
                      view.loadUrl(url);        
                      return true;        
                  }   
        });
        mWebView.setWebChromeClient(new WebChromeClient());
	}
	
	/**
	 * Both prices get the moneyIcon prefix: an icon "¥" and a price "99" show as "¥99". The rate
	 * gets a "%" suffix, and evaluateCount is placed in a format resource.
	 */
	private void initData() throws JSONException{
		tvServiceName.setText(serviceObject.getString("serviceName"));
		tvDescription.setText(serviceObject.getString("shortDesc"));
		tvPrice.setText(serviceObject.getString("moneyIcon") + serviceObject.getString("price"));
		tvNeedPay.setText(serviceObject.getString("moneyIcon") + serviceObject.getString("classProfitPrice"));
		tvGoodCommentRate.setText(serviceObject.getString("goodEvaluateRate") + "%");
		String text = getString(R.string.service_detail_comment_count);
		tvCommentCount.setText(String.format(text, serviceObject.getString("evaluateCount")));
	}
	
	/**
	 * Scans keys image1 to image5 and keeps those present whose value passes BasicTool.isNotEmpty,
	 * each with an empty imgUrl. With only image1 and image3 set, len is 2, giving two pages and
	 * two dots.
	 */
	private void advDataHandler() throws JSONException{
		JSONArray advArray = new JSONArray();
		for(int i = 1; i < 6; i++){
			if(serviceObject.has("image" + i) && BasicTool.isNotEmpty(serviceObject.getString("image" + i))){
				JSONObject obj = new JSONObject();
				obj.put("imgSrc", serviceObject.getString("image" + i));
				obj.put("imgUrl", "");
				advArray.put(obj);
			}
		}
		int len = advArray.length();
		// With no images the pager gets no adapter and no timer is started.
		if (len >= 1) {
			LinearLayout pointLinear = (LinearLayout) findViewById(R.id.frag_main_dot_border);
			ViewPageDataHandler vpDataHandler = new ViewPageDataHandler(context, pointLinear);
			imageViews = vpDataHandler.getImgList(advArray, len);
			dots = vpDataHandler.getDots(len);
			myTopPager.setAdapter(new ViewPageAdapter(imageViews));
			pageDotsListener = new ViewPageDotsListener(dots, myTopPager, null, null);
			myTopPager.setOnPageChangeListener(pageDotsListener);
			pageDotsListener.timeStart();
		} 
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.title_left_back:
			finish();
			break;
		case R.id.tvPayNow:
			if(!BaseMainApp.getInstance().isLogin){
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent(context, OrderConfigActivity.class);
				// The whole service JSON goes to the order screen as a string.
				intent.putExtra("data", serviceObject.toString());
				startActivity(intent);
			}
			break;
		case R.id.tvConsult:
			if(!BaseMainApp.getInstance().isLogin){
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent(context, ConsultOnlineActivity.class);
				intent.putExtra("from", 1);
				intent.putExtra("data", serviceObject.toString());
				startActivity(intent);
			}
			break;
		case R.id.linComments:
			if(!BaseMainApp.getInstance().isLogin){
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent(context, ServiceCommentActivity.class);
				// ServiceCommentActivity reads this same "serverId" extra.
				intent.putExtra("serverId", serverId);
				startActivity(intent);
			}
			break;
		case R.id.tvCollect:
			if(!BaseMainApp.getInstance().isLogin){
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}else{
				// Sends the favorite request; its reply is shown as a toast by DetailTask under
				// flag 2.
				httpPost(2, getString(R.string.submit_tip));
			}
			break;
		}
	}
}
