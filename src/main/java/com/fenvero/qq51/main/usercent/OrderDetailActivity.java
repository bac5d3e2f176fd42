/*
 * Shows one order fetched from the server by the id passed in the launching intent, and offers
 * actions that depend on the order's handling status. onCreate reads the id and binds the views,
 * then httpPost(1) requests the detail. Its callback stores the order object and its first order
 * line in fields, and initViewData fills the screen, with initButtons setting up two action
 * buttons. Clicks on those buttons either call httpPost again with flag 2 or 3 to cancel or
 * confirm, or open the payment or comment screens with the stored order JSON. status stays -1
 * until the detail has loaded, so onClick does nothing with the buttons before that.
 */
package com.fenvero.qq51.main.usercent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.PayActivity;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.ShowView;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Comes from the "orderId" intent extra; the detail request puts it in the URL path, and the
     * cancel and confirm requests send it as "id" in the body.
     */
    private String orderId;
    private String orderCode;
    /**
     * First entry of the response's orderLine array. It is shown through ShowView and sent again,
     * wrapped in an orderLine array, to the comment screens.
     */
    private JSONObject serviceData;
    /**
     * The "order" object from the detail response; its JSON string is handed unchanged to
     * PayActivity.
     */
    private JSONObject orderData;
    private Context context;
    /**
     * Filled from the order_states array in initHeadView, before any response can arrive, and
     * indexed by handleStatus.
     */
    private String[] states;
    /**
     * -1 until initViewData runs; onClick checks it before any order action.
     */
    private int status = -1;
    private TextView tvOp1;
    private TextView tvOp2;
    private TextView tvOrderCode;
    private TextView tvTime;
    private TextView tvAddress;
    private TextView tvTotalCount;
    private TextView tvPrice;
    private TextView tvTotalPrice;
    private TextView tvMobile;
    private TextView tvName;
    private TextView tvStatus;
    private View commonItem;
    /**
     * Indexed by handleStatus in parallel with states: statuses 0 to 2 give pink and status 3
     * gives color_99.
     */
    private int textColors[] = { R.color.pink, R.color.pink, R.color.pink, R.color.color_99 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_order_detail);
        context = this;
        // Must run before initView, because initView immediately calls httpPost(1), which builds
        // its URL from orderId.
        getIntentData();

        initView();
    }

    private void getIntentData() {
        orderId = getIntent().getStringExtra("orderId");
    }

    private void initHeadView() {
        states = getResources().getStringArray(R.array.order_states);
        TextView contentTV = (TextView) findViewById(R.id.title_content_text);
        ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
        contentTV.setVisibility(View.VISIBLE);
        contentTV.setText(getString(R.string.order_detail));
        backBtn.setVisibility(View.VISIBLE);
        contentTV.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }

    private void initView() {
        initHeadView();
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvOrderCode = (TextView) findViewById(R.id.tvOrderCode);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvName = (TextView) findViewById(R.id.tvName);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        commonItem = findViewById(R.id.commonItem);
        tvTotalCount = (TextView) findViewById(R.id.tvTotalCount);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tvOp1 = (TextView) findViewById(R.id.tvReturn);
        tvOp2 = (TextView) findViewById(R.id.tvReceive);

        // The detail request is sent last, after every view is bound, because its callback writes
        // straight into those views.
        httpPost(1, getString(R.string.loading_tip));
    }

    /**
     * flag 1-获取订单详情 2-取消订单 3-确认接受
     */
    private void httpPost(final int flag, final String msg) {
        // For flag 1 the params stay empty and the id travels in the URL. Flags 2 and 3 put a JSON
        // object with mid, o_type, id and channelId under the "param" key.
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        String relativeUrl = "";
        try {
            if (flag == 1) {
                relativeUrl = "order/1234/order/detail/id/" + orderId;
            } else if (flag == 2) {
                object.put("mid", BaseMainApp.getInstance().mid);
                // Cancel sends o_type as the string "1", while confirm sends the integer 3.
                object.put("o_type", "1");
                object.put("id", orderId);
                params.put("param", object);
                object.put("channelId", "27");
                relativeUrl = "order/1234/order/update";
            } else if (flag == 3) {
                object.put("mid", BaseMainApp.getInstance().mid);
                object.put("o_type", 3);
                object.put("id", orderId);
                object.put("channelId", "27");
                params.put("param", object);
                relativeUrl = "order/1234/order/update";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same call serves all three flags; the callback branches on the captured flag to
        // decide how to read the response.
        ConnectUtil.postRequest(context, relativeUrl, params, new AsyncCallBack(context) {
            @Override
            protected void resultCallBack(JSONObject result) {
                super.resultCallBack(result);
                try {
                    // Every response wraps its payload in "data". For the detail request the order
                    // sits at data.result.data.order.
                    JSONObject object = result.getJSONObject("data");
                    if (flag == 1) {
                        JSONObject resultData = object.getJSONObject("result").getJSONObject("data");
                        orderData = resultData.getJSONObject("order");
                        // Only the first order line is kept. An empty orderLine array throws a
                        // JSONException here, which is caught, so the screen stays unfilled.
                        serviceData = resultData.getJSONArray("orderLine").getJSONObject(0);
                        // Copies productName under a serverName key on the same object before it
                        // is displayed or passed on.
                        serviceData.put("serverName", serviceData.getString("productName"));
                        initViewData();
                    } else {
                        // For cancel and confirm, the server's message is always toasted, and the
                        // screen closes only when state is "0".
                        String state = object.getString("state");
                        String msg = object.getString("message");
                        Toast.makeText(OrderDetailActivity.this.context, msg, 2000).show();
                        if (state.equals("0")) {
                            finish();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getLoadingMsg() {
                return msg;
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initViewData() throws JSONException {
        orderCode = orderData.getString("orderCode");
        // Kept in the field so onClick can choose an action without parsing orderData again.
        status = orderData.getInt("handleStatus"); // 订单状态
        if (status == 100) {// 状态为已取消
            tvStatus.setTextColor(getResources().getColor(R.color.pink));
            tvStatus.setText(getString(R.string.order_has_canceled));
        } else {
            // For example, handleStatus 2 shows states[2] in pink. A status of 100 never reaches
            // this branch.
            tvStatus.setText(states[status]);
            tvStatus.setTextColor(getResources().getColor(textColors[status]));
        }

        // Runs after the status text is set because, for a reviewed order (status 3 with isComment
        // not -1), initButtons overwrites that text and its color.
        initButtons();
        tvOrderCode.setText(orderCode);
        tvTime.setText(orderData.getString("postTime"));
        tvName.setText(orderData.getString("receiveName"));
        tvAddress.setText(orderData.getString("receiveAddress"));
        tvMobile.setText(orderData.getString("receiveMobile"));

        ShowView.initCommonServiceItem(commonItem, serviceData);

        // The unit price uses the order's own moneyIcon prefix, while the total below always uses
        // ¥.
        tvPrice.setText(orderData.getString("moneyIcon") + orderData.getString("sumAmout"));
        tvTotalPrice.setText("¥" + orderData.getString("productAmout"));// 总金额
        String sumFormat = getResources().getString(R.string.order_sum_hitm);
        // The order_sum_hitm format receives sumOrderLineNum as a string.
        tvTotalCount.setText(String.format(sumFormat, orderData.getString("sumOrderLineNum")));
    }

    private void initButtons() throws JSONException {
        // Reads the same handleStatus value that initViewData stored in status. tvOp1 is the
        // tvReturn view and tvOp2 is tvReceive, the ids onClick switches on.
        int state = orderData.getInt("handleStatus");
        if (state == 100) { // 已取消
            tvOp1.setVisibility(View.GONE);
            tvOp2.setVisibility(View.GONE);
        } else if (state == 0) { // 待付款
            tvOp1.setText(getString(R.string.order_pay));
            tvOp1.setTextColor(getResources().getColor(R.color.pure_white));
            tvOp1.setBackgroundResource(R.drawable.btn_submit_selector2);
            tvOp2.setText(getString(R.string.order_cancel));
            tvOp2.setTextColor(getResources().getColor(R.color.color_99));
            tvOp2.setBackgroundResource(R.drawable.edit_shape1);
            tvOp2.setVisibility(View.VISIBLE);
            tvOp1.setVisibility(View.VISIBLE);
        } else if (state == 2) { // 待确认
            tvOp2.setVisibility(View.GONE);
            tvOp1.setText(getString(R.string.order_user_config_accept));
            tvOp1.setTextColor(getResources().getColor(R.color.pure_white));
            tvOp1.setVisibility(View.VISIBLE);
            tvOp1.setBackgroundResource(R.drawable.btn_submit_selector2);
        } else if (state == 1) {
            tvOp1.setVisibility(View.GONE);
            tvOp2.setVisibility(View.GONE);

        } else if (state == 3) {// 待点评
            if (orderData.getInt("isComment") == -1) { // 未评价
                tvOp1.setText(getString(R.string.order_to_comment));
                tvOp1.setTextColor(getResources().getColor(R.color.pure_white));
                tvOp1.setBackgroundResource(R.drawable.btn_submit_selector2);
                tvOp1.setVisibility(View.VISIBLE);
                tvOp2.setVisibility(View.GONE);
            } else { // 已评价
                tvStatus.setText(getString(R.string.order_has_comment));
                tvStatus.setTextColor(getResources().getColor(R.color.color_99));
                tvOp1.setText(getString(R.string.order_scan_comment));
                tvOp1.setTextColor(getResources().getColor(R.color.color_99));
                tvOp1.setBackgroundResource(R.drawable.edit_shape1);
                tvOp1.setVisibility(View.VISIBLE);
                tvOp2.setVisibility(View.GONE);
            }
        }
        // Listeners are attached whatever the visibility; onClick checks status again, so a click
        // in a state with no action does nothing.
        tvOp1.setOnClickListener(this);
        tvOp2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back:
                finish();
                break;
            // This button is tvOp2, and it cancels only in status 0, the only state where
            // initButtons shows it with the cancel label.
            case R.id.tvReceive: // 取消订单
                if (status != -1) {
                    if (status == 0) {
                        httpPost(2, getString(R.string.cancel_tip));
                    }
                }
                break;
            // This button is tvOp1: status 2 confirms, status 0 pays, and status 3 opens a comment
            // screen.
            case R.id.tvReturn:
                if (status != -1) {

                    if (status == 2) { // 用户确认接受
                        httpPost(3, getString(R.string.submit_tip));
                    } else if (status == 0) { // 支付
                        Intent intent = new Intent(OrderDetailActivity.this, PayActivity.class);
                        // PayActivity receives from=2 and the order JSON. finish() then removes
                        // this screen, so going back from payment does not return here.
                        intent.putExtra("from", 2);
                        intent.putExtra("data", orderData.toString());
                        startActivity(intent);
                        finish();
                    } else if (status == 3) { // 点评
                        try {
                            int isComment = orderData.getInt("isComment");
                            Intent intent = null;
                            // isComment -1 opens the comment form and 1 opens the existing
                            // comment.
                            if (isComment == -1) { // 未评价
                                intent = new Intent(this, CommodityToCommentActivity.class);
                            } else if (isComment == 1) { // 已评价
                                intent = new Intent(this, CommentDetailActivity.class);
                            }
                            // Re-parsing the string gives a separate copy, so adding orderLine
                            // does not change the orderData field.
                            JSONObject data = new JSONObject(orderData.toString());
                            JSONArray array = new JSONArray();
                            // The array holds only the single order line shown on this screen.
                            array.put(serviceData);
                            data.put("orderLine", array);
                            intent.putExtra("data", data.toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;

        }
    }

}
