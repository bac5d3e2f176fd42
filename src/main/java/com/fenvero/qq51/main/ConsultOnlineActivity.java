/*
 * Shows the online consultation thread for one service and lets the user post a reply to it. The
 * caller passes the item as a JSON string in the "data" extra plus a "from" code. getIntentData
 * reads the service id and company id from that JSON, and initView fills the header from the same
 * JSON and then requests the message list. httpPost builds one of two requests, and ConsultTask
 * carries the same flag back so the response goes to the matching branch. After a successful reply
 * the list is fetched again, so the new message appears.
 */
package com.fenvero.qq51.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.CommAdapter;
import com.fenvero.qq51.adapter.holder.CommViewHolder;
import com.fenvero.qq51.base.BaseApplication;
import com.fenvero.qq51.base.BaseMainApp;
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
 * Description: 在线咨询页面
 */
public class ConsultOnlineActivity extends Activity implements View.OnClickListener {

    /**
     * Set only in getIntentData; they stay null when from is neither 1 nor 2 or a key is missing
     * from the JSON.
     */
    private String serverId;          //服务或需求id
    private String companyId;         //公司id
    /**
     * Holds the last text taken from the reply box; only the submit request reads it.
     */
    private String content;           //回复内容
    private JSONObject serviceData;   //商品数据
    private Context context;

    /**
     * Defaults to 0 when the extra is absent, and then neither the ids nor the header texts are
     * filled.
     */
    private int from;                     //进入该页面来源：1、服务查看详情，2、我的需求查看详情

    private ImageView imgService;         //商品图

    private ListView lvConsult;           //在线咨询列表

    private TextView tvServiceName;       //商品名称
    private TextView tvPrice;             //商品价格
    private TextView tvNeedPay;           //下面需要支付的金额
    private TextView tvReply;             //回复（提交）按钮

    private EditText etReplyContent;     //回复内容


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_online_consultation);
        context = this;
        getIntentData();
        initView();
    }

    /**
     * 获取data
     * from：1、服务查看详情，2、我的需求查看详情
     */
    private void getIntentData() {
        Intent intent = getIntent();
        String dataStr = intent.getStringExtra("data");
        from = intent.getIntExtra("from", 0);

        // The two callers name the same fields differently: from 1 uses camel-case keys (id,
        // productMemberId), from 2 upper-case ones (serviceId, PRODUCT_MEMBER_ID). A missing key
        // throws JSONException, which is only logged, so the fields after it stay unset.
        try {
            serviceData = new JSONObject(dataStr);
            if (from == 1) {
                serverId = serviceData.getString("id");
                companyId = serviceData.getString("productMemberId");
            } else if (from == 2) {
                serverId = serviceData.getString("serviceId");
                companyId = serviceData.getString("PRODUCT_MEMBER_ID");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 导航条set
     */
    private void initHeadView() {
        ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
        imgBack.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.online_consult_title));
        imgBack.setOnClickListener(this);

    }

    /**
     * 界面set
     */
    private void initView() {
        initHeadView();                      //头部set

        lvConsult = (ListView) findViewById(R.id.lvConsult);

        imgService = (ImageView) findViewById(R.id.imgService);
        tvServiceName = (TextView) findViewById(R.id.tvServiceName);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvNeedPay = (TextView) findViewById(R.id.tvNeedPay);

        etReplyContent = (EditText) findViewById(R.id.etReplyContent);

        tvReply = (TextView) findViewById(R.id.tvReply);
        tvReply.setOnClickListener(this);
        // A missing key in initData is only logged; the list request below still goes out, so
        // messages can show without the header.
        try {
            initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpPost(1, getString(R.string.loading_tip));//获取在线咨询列表

    }

    /**
     * 网络请求
     *
     * @param flag 1、获取在线咨询数据，2、提交在线咨询数据
     * @param msg  进度条加载文字
     */
    private void httpPost(int flag, String msg) {
        // Flag 1 builds the list query and flag 2 the reply submission; both wrap their fields in
        // one JSON object sent as the single "param" request parameter, with the same fixed
        // channelId.
        String relativeUrl = "";
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            if (flag == 1) {
                object.put("mid", BaseMainApp.getInstance().mid);             //会员id
                object.put("productId", serverId);                                   //服务id
                object.put("companyId", companyId);                                  //公司id
                object.put("channelId", "27");                                       //站点Id
                params.put("param", object);
                relativeUrl = "common/1234/consultRecord/getConsultRecordList";    //获取在线咨询列表
            } else if (flag == 2) {
                // The submit request names the member id loginMid and the service id relevanceId,
                // where the list request uses mid and productId.
                object.put("loginMid", BaseMainApp.getInstance().mid);                //会员id
                object.put("answerTextarea", content);                                       //回复内容
                object.put("recordType", "1");
                object.put("isEnlist", "0");                                                 //0、否，1、是
                object.put("companyId", companyId);                                     //公司id
                object.put("relevanceId", serverId);                                       //serverId
                object.put("channelId", "27");                                          //站点Id
                params.put("param", object);
                relativeUrl = "common/1234/consultRecord/addConsultRecord";    //提交在线咨询
            }
            // The callback gets the same flag so resultCallBack knows which response it is
            // parsing, and it returns msg from getLoadingMsg.
            ConnectUtil.postRequest(this, relativeUrl, params, new ConsultTask(this, flag, msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充列表
     */
    private void initListView(JSONObject data) throws JSONException {
        // Expects data.result to be a JSON array; it is turned into a list of maps, and each call
        // sets a new adapter, so a refresh redraws the whole list.
        JSONArray array = data.getJSONArray("result");
        List<Map<String, Object>> consultData = BasicTool.jsonArrToList(array.toString());      //解析成咨询List
        CommAdapter<String> adapter = new CommAdapter<String>(this, consultData, R.layout.item_service_consult) {

            @Override
            public void convert(CommViewHolder holder, Map<String, Object> item) {
                // String.valueOf turns a missing value into the text "null", so a row without
                // recordType matches neither branch below and no color is set for it.
                String recordType = String.valueOf(item.get("recordType"));//标识咨询类型：1客户，2企业卖家

                TextView tvShopName = holder.getView(R.id.tvShopName);              //店铺名称
                TextView tvConsultContent = holder.getView(R.id.tvConsultContent);  //咨询内容

                holder.setImageByUrl(R.id.imgHead, String.valueOf(item.get("img")));
                tvShopName.setText(String.valueOf(item.get("account")));            //店铺名称 目前显示用户名称
                tvConsultContent.setText(String.valueOf(item.get("recordContent")));  //咨询内容
                if (recordType.equals("2")) {        //企业卖家
                    tvShopName.setTextColor(getResources().getColor(R.color.color_33));
                    tvConsultContent.setTextColor(getResources().getColor(R.color.color_99));
                } else if (recordType.equals("1")) { //客户
                    tvShopName.setTextColor(getResources().getColor(R.color.pink));
                    tvConsultContent.setTextColor(getResources().getColor(R.color.pink));
                }
            }
        };
        lvConsult.setAdapter(adapter);
    }

    /**
     * 显示商品图，名称，价格
     */
    private void initData() throws JSONException {
        // Key case follows from as in getIntentData, except moneyIcon, which both use. The price
        // text is moneyIcon, a space, then the price, written to both price views; for moneyIcon
        // "¥" and price "99" both show "¥ 99". The image loads only when its key is present, while
        // the other keys are required and a missing one ends the method with JSONException.
        if (from == 1) {
            tvServiceName.setText(serviceData.getString("serviceName"));
            tvPrice.setText(serviceData.getString("moneyIcon") + " " + serviceData.getString("price"));
            tvNeedPay.setText(serviceData.getString("moneyIcon") + " " + serviceData.getString("price"));
            if(serviceData.has("imageMain")){
                BaseApplication.imageLoader.displayImage(serviceData.getString("imageMain"), imgService, BaseApplication.options);
            }
        } else if (from == 2) {
            tvServiceName.setText(serviceData.getString("SERVICE_NAME"));
            tvPrice.setText(serviceData.getString("moneyIcon") + " " + serviceData.getString("PRICE"));
            tvNeedPay.setText(serviceData.getString("moneyIcon") + " " + serviceData.getString("PRICE"));
            if(serviceData.has("IMAGE_MAIN")){
                BaseApplication.imageLoader.displayImage(serviceData.getString("IMAGE_MAIN"), imgService, BaseApplication.options);
            }
        }
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back:                              //返回按钮
                finish();
                break;
            case R.id.tvReply:                                      //提交（回复）按钮
                // Only an exactly empty string is refused with a toast; any other text is stored
                // in content and submitted.
                content = etReplyContent.getText().toString();
                if (content.equals("")) {
                    Toast.makeText(this, getString(R.string.service_detail_consult_reply_content), 2000).show();
                } else {
                    httpPost(2, getString(R.string.submit_tip));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 网络请求回调
     */
    private class ConsultTask extends AsyncCallBack {
        /**
         * Which request this callback answers: 1 the list, 2 the submission.
         */
        private int flag;
        private String msg;

        public ConsultTask(Context context, int flag, String msg) {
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
            try {
                // The response's data object carries the list under result for flag 1, and msg
                // plus state for flag 2.
                JSONObject data = result.getJSONObject("data");
                if (flag == 1) {                        //获取在线咨询列表
                    initListView(data);
                } else if (flag == 2) {                 //提交在线咨询
                    // The server message is shown whatever the state; only state "0" clears the
                    // input and reloads the list with flag 1, which starts a fresh ConsultTask.
                    String msg = data.getString("msg");     //返回消息
                    String state = data.getString("state");
                    Toast.makeText(ConsultOnlineActivity.this.context, msg, 2000).show();
                    if (state.equals("0")) {
                        etReplyContent.setText("");
                        httpPost(1, getString(R.string.loading_tip));       //再次获取在线咨询列表，刷新列表
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
