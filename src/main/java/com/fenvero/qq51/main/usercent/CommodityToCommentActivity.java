/*
 * Lets the user write a comment on an order. getIntentData parses the order JSON from the "data"
 * extra and keeps its first order line, and initView shows that line and wires three rating
 * buttons and the submit button. The rating buttons set pelevel through onCheckedChanged, and the
 * submit tap fills content. httpPost then sends both fields together with the shared mid from
 * BaseMainApp. A reply with "state" "0" closes the screen, returning the user to the previous one.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.ShowView;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待评论
 */

public class CommodityToCommentActivity extends Activity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = CommodityToCommentActivity.class.getSimpleName();

    private JSONObject orderObject;
    private RadioButton rBtnGoodComment;
    private RadioButton rBtnNatureComment;
    private RadioButton rBtnBadComment;
    private EditText etContent;
    private TextView tvSubmit;
    /**
     * Text from the last submit tap; only the exact empty string is refused, so spaces alone pass.
     */
    private String content;
    /**
     * Rating as a string that follows the checked button: "3" for rBtnGoodComment, "2" for
     * rBtnNatureComment, "1" for rBtnBadComment.
     */
    private String pelevel;
    private JSONObject serviceObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_commodity_evaluation);

        getIntentData();
        initView();
    }

    // 从上一界面取到传递的数据
    private void getIntentData() {
        try {
            orderObject = new JSONObject(getIntent().getStringExtra("data"));
            JSONArray array = orderObject
                    .getJSONArray("orderLine");
            if (array.length() > 0) {
                serviceObject = array.getJSONObject(0);
            } else {
                // The empty object keeps ShowView from receiving null when the order has no lines,
                // but httpPost's getString("productId") on it then throws, so no comment is sent
                // for such an order.
                serviceObject = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 加载头布局
    private void initHeadView() {
        ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
        TextView contentTV = (TextView) findViewById(R.id.title_content_text);
        backBtn.setVisibility(View.VISIBLE);
        contentTV.setVisibility(View.VISIBLE);
        contentTV.setText(R.string.order_commenting_title);
        backBtn.setOnClickListener(this);
    }

    private void initView() {
        initHeadView();
        etContent = (EditText) findViewById(R.id.etContent);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        rBtnGoodComment = (RadioButton) findViewById(R.id.rBtnGoodComment);
        rBtnNatureComment = (RadioButton) findViewById(R.id.rBtnNatureComment);
        rBtnBadComment = (RadioButton) findViewById(R.id.rBtnBadComment);

        View serviceItem = findViewById(R.id.commonItem);
        ShowView.initCommonServiceItem(serviceItem, serviceObject);
        rBtnGoodComment.setOnCheckedChangeListener(this);
        rBtnNatureComment.setOnCheckedChangeListener(this);
        rBtnBadComment.setOnCheckedChangeListener(this);

        // Checking the good button after the listeners are attached runs onCheckedChanged, so
        // pelevel starts as "3"; if it were checked before the listeners, pelevel would stay null
        // until the user picks a rating.
        rBtnGoodComment.setChecked(true);
        tvSubmit.setOnClickListener(this);
    }

    /*发表评论*/
    private void httpPost() {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("mid", BaseMainApp.getInstance().mid);
            // A missing "id", "productId" or "serverName" throws here, and the request is skipped
            // without a message.
            object.put("orderId", orderObject.getString("id"));
            object.put("productId", serviceObject.getString("productId"));
            object.put("p_name", serviceObject.getString("serverName"));
            object.put("contents", content);
            object.put("pelevel", pelevel);
            //渠道号
            object.put("channelId", "27");
            params.put("param", object);
            String relativeUrl = "member/1234/comment/add";
            ConnectUtil.postRequest(this, relativeUrl, params,
                    new AsyncCallBack(this) {
                        @Override
                        public String getLoadingMsg() {
                            return CommodityToCommentActivity.this.getString(R.string.submit_tip);
                        }

                        @Override
                        protected void resultCallBack(JSONObject result) {
                            super.resultCallBack(result);
                            try {
                                JSONObject data = result.getJSONObject("data");
                                String msg = data.getString("msg");
                                String state = data.getString("state");
                                // The server message is toasted whatever the state; only "0"
                                // closes the screen, and otherwise the typed text stays for
                                // another try.
                                Toast.makeText(CommodityToCommentActivity.this, msg, 2000).show();
                                if (state.equals("0")) {
                                    CommodityToCommentActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*处理用户点击事件*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back:
                finish();
                break;
            case R.id.tvSubmit:
                content = etContent.getText().toString();
                if (content.equals("")) {
                    Toast.makeText(this, getString(R.string.order_commenting_text_null), 2000).show();
                } else {
                    httpPost();
                }
                break;
        }
    }

    /*RadioButton选择监听*/
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each call re-reads all three buttons instead of using buttonView or isChecked. pelevel
        // therefore follows the first checked button in good, neutral, bad order, and keeps its
        // last value if none is checked.
        if (rBtnGoodComment.isChecked()) {
            pelevel = "3";
        } else if (rBtnNatureComment.isChecked()) {
            pelevel = "2";
        } else if (rBtnBadComment.isChecked()) {
            pelevel = "1";
        }
    }
}
