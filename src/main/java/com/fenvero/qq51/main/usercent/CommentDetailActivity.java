/*
 * Shows an order's comment. getIntentData parses the order JSON passed in the "data" extra and
 * keeps its first order line, and initView fills the shared service item from that line before
 * calling httpPost. httpPost asks the comment list endpoint for the order's comments by its "id"
 * and hands the reply to initData, which writes the first comment's level, text and post time into
 * the three text views. getIntentData must run before initView, since both the service item and
 * the request read the objects it sets.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
 * 评论详情
 */

public class CommentDetailActivity extends Activity {
    public static final String TAG = CommentDetailActivity.class.getSimpleName();

    private String[] commentTypes;
    private TextView tvCommentType;
    private TextView tvTime;
    private TextView tvContent;
    /**
     * Stays null when the order has no lines or parsing fails, and is passed to ShowView in that
     * state.
     */
    private JSONObject serviceObject;
    /**
     * Stays null if parsing the extra throws JSONException.
     */
    private JSONObject orderObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_comment_details);

        getIntentData();
        initView();
    }

    // 从上一界面取到传递的数据
    private void getIntentData() {
        try {
            orderObject = new JSONObject(getIntent().getStringExtra("data"));
            JSONArray array = orderObject.getJSONArray("orderLine");
            if (array.length() > 0) {
                serviceObject = array.getJSONObject(0);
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
        contentTV.setText(R.string.order_comment_detail_title);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        initHeadView();
        // Loaded before the request is sent, so it is ready when initData indexes it with a
        // comment level.
        commentTypes = getResources().getStringArray(R.array.pelevels);
        tvCommentType = (TextView) findViewById(R.id.tvCommentType);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvContent = (TextView) findViewById(R.id.tvContent);

        View serviceItem = findViewById(R.id.commonItem);
        ShowView.initCommonServiceItem(serviceItem, serviceObject);
        httpPost();
    }

    /*获取评论详情*/
    private void httpPost() {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        String relativeUrl;
        try {
            // A JSONException here, such as from a missing "id", is caught below and no request is
            // sent.
            object.put("orderid", orderObject.getString("id"));
            //渠道号
            object.put("channelId", "27");
            params.put("param", object);
            relativeUrl = "member/1234/comment/weblist";
            ConnectUtil.postRequest(this, relativeUrl, params, new AsyncCallBack(this) {
                @Override
                public String getLoadingMsg() {
                    return CommentDetailActivity.this.getString(R.string.submit_tip);
                }

                @Override
                protected void resultCallBack(JSONObject result) {
                    super.resultCallBack(result);
                    try {
                        JSONObject data = result.getJSONObject("data");
                        initData(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*评论赋值*/
    private void initData(JSONObject data) throws JSONException {
        JSONArray commentArray = data.getJSONArray("commentList");
        // An empty list leaves the three views as the layout defines them; only the first comment
        // is ever shown.
        if (commentArray.length() > 0) {
            JSONObject commentData = commentArray.getJSONObject(0);
            // 获取评论级别
            int pelevel = Integer.parseInt(commentData.getString("pelevel"));
            tvCommentType.setText(commentTypes[pelevel]);
            // 获取评论的内容
            tvContent.setText(commentData.getString("contents"));
            // 获取评论时间
            tvTime.setText(commentData.getString("postTime"));
        }
    }
}
