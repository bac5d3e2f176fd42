/*
 * Shows one consultation passed in as a JSON string extra named data, then fetches its message
 * history from the server and lists it below. initView parses the extra, fills the user and count
 * views, and calls httpPost, whose callback hands the response's data object to initReplyList to
 * rebuild the list. The reply button opens SellerConsultReplyActivity with the same JSON; when
 * that screen ends with result code 200, httpPost runs again so the new reply appears. httpPost
 * reads the data field, so it runs only after a successful parse.
 */
package com.fenvero.qq51.main.businesscent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseApplication;
import com.fenvero.qq51.common.cusview.CircularImageView;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询详情
 */
public class SellerConsultDetailActivity extends Activity implements View.OnClickListener {
    public static final String TAG = SellerConsultDetailActivity.class.getSimpleName();
    private CircularImageView userIco;
    private TextView userName;
    private TextView accountName;
    private TextView consultContent;
    private TextView consultNumber;
    private TextView replyNumber;
    private LinearLayout replyContent;
    private TextView replyButton;
    /**
     * Holds the row inflated in the current pass of initReplyList; after a full pass it refers to
     * the last row added.
     */
    private View view;

    /**
     * The parsed consultation; stays null when the extra is missing or not valid JSON, in which
     * case the views keep their layout text and nothing is fetched.
     */
    private JSONObject data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_consult_detail);
        initView();
        initViewHead();
    }

    private void initView() {
        String dataJson = getIntent().getStringExtra("data");
        try {
            data = new JSONObject(dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        userIco = (CircularImageView) findViewById(R.id.consult_detail_ico);
        userName = (TextView) findViewById(R.id.consult_user_name);
        accountName = (TextView) findViewById(R.id.account_name);
        consultContent = (TextView) findViewById(R.id.consult_detail_content);
        consultNumber = (TextView) findViewById(R.id.consult_detail_number);
        replyNumber = (TextView) findViewById(R.id.consult_detail_reply_number);
        replyContent = (LinearLayout) findViewById(R.id.consult_reply_content);
        replyButton = (TextView) findViewById(R.id.consult_detail_reply);
        if (data != null) {
            try {
                // data.get throws for a missing key, and the catch below then skips every later
                // field and the request. A JSON null turns into the text "null" through
                // String.valueOf, which this check filters out so the name view keeps its default.
                String nick_name = String.valueOf(data.get("personMemberNickName"));
                if (nick_name != null && !nick_name.equals("null")) {
                    userName.setText(nick_name);
                }
                String icoUrl = String.valueOf(data.get("personMemberImg"));
                BaseApplication.imageLoader.displayImage(icoUrl, userIco, BaseApplication.headOptions);

                accountName.setText(String.valueOf(data.get("account")));
                consultContent.setText(String.valueOf(data.get("serviceName")));

                // Label, raw count and unit are joined with no spaces; a consultTotal of 3 gives
                // the consult_number text, then 3, then the degree text.
                consultNumber.setText(getString(R.string.consult_number)+ String.valueOf(data.get("consultTotal")) + getString(R.string.degree));

                replyNumber.setText(getString(R.string.reply_number)+ String.valueOf(data.get("answerTotal")) + getString(R.string.degree));

                httpPost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        replyButton.setOnClickListener(this);
    }

    /**
     * 获取网络数据
     */
    private void httpPost() {
        // Stays empty only if building the parameters fails, and that case returns before posting.
        String httpPath = "";
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            // Every value is sent as a string via String.valueOf, so a JSON null is sent as
            // "null".
            object.put("mid", String.valueOf(data.get("mid")));
            object.put("productId", String.valueOf(data.get("relevanceId")));
            object.put("companyId", String.valueOf(data.get("companyId")));
            object.put("isEnlist", String.valueOf(data.get("isEnlist")));
            object.put("channelId", "27");
            // The whole JSON object goes in as the single form field param.
            params.put("param", object);
            httpPath = "common/1234/consultRecord/getConsultRecordList";
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ConnectUtil.postRequest(this, httpPath, params, new AsyncCallBack(this) {
            @Override
            protected void resultCallBack(JSONObject result) {
                super.resultCallBack(result);
                try {
                    // A response without a data object is logged and the list is left as it was.
                    SellerConsultDetailActivity.this.initReplyList(result.getJSONObject("data"));
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化回复内容
     */
    public void initReplyList(JSONObject recordData) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Clearing first keeps a reload after a reply from appending the history twice.
        replyContent.removeAllViews();
        try {
            JSONArray records = recordData.getJSONArray("result");
            for (int i = 0; i < records.length(); i++) {
                if (view != null) {
                    view = null;
                }
                JSONObject json = records.getJSONObject(i);
                // recordType picks the layout: 1 uses the consult row with consult_ico and
                // consult_content, 2 the reply row with reply_ico and reply_content; both show img
                // as the icon and recordContent as the text.
                int type = json.getInt("recordType");
                String content = json.getString("recordContent");
                String icoUrl = json.getString("img");
                if (type == 1) {
                    view = inflater.inflate(R.layout.item_consult_reply_consult, null);
                    ImageView ico = (ImageView) view.findViewById(R.id.consult_ico);
                    TextView consultText = (TextView) view.findViewById(R.id.consult_content);
                    BaseApplication.imageLoader.displayImage(icoUrl, ico, BaseApplication.headOptions);
                    consultText.setText(content);
                } else if (type == 2) {
                    view = inflater.inflate(R.layout.item_consult_reply, null);
                    ImageView ico = (ImageView) view.findViewById(R.id.reply_ico);
                    TextView replyText = (TextView) view.findViewById(R.id.reply_content);
                    BaseApplication.imageLoader.displayImage(icoUrl, ico, BaseApplication.headOptions);
                    replyText.setText(content);
                }
                replyContent.addView(view);
                // Dividers go only between rows: three records give row, divider, row, divider,
                // row. Their height of 10 is in pixels, since LayoutParams takes raw pixels.
                if (i != (records.length() - 1)) {
                    View divider = inflater.inflate(R.layout.dividing, null);
                    ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10);
                    replyContent.addView(divider, dividerParams);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initViewHead() {
        ImageView backIco = (ImageView) findViewById(R.id.title_left_back);
        TextView content = (TextView) findViewById(R.id.title_content_text);
        backIco.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        content.setText(R.string.consult_detail);
        backIco.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SellerConsultDetailActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, SellerConsultReplyActivity.class);
        // Request code 100 is not checked on return; only the result code matters.
        intent.putExtra("data", data.toString());
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SellerConsultReplyActivity sets 200 after the server accepts a reply; any other result,
        // including leaving by the back arrow, leaves the list as it is.
        if (resultCode == 200) {
            httpPost();
        }
    }
}
