/*
 * Lets the member trade points for a coupon. onCreate parses the points total passed in the
 * "mPointsSum" extra, and initView asks the server for the exchangeable coupons with flag 1.
 * PointTask routes each reply by flag: flag 1 fills couponsData and couponNames and selects the
 * first coupon, and flag 2 shows the server message and closes the screen when state is "0". The
 * selected coupon's id and cost, held in selectedCouponId and currExchangePoint, are shared by the
 * choice dialog, the exchange checks and the flag 2 request.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.qq51.R;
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
 * 积分兑换
 */
public class MyPointsExchangeActivity extends Activity implements View.OnClickListener {

    private TextView tvExchange;
    private TextView tvNeedPoint;
    private TextView tvCouponNames;
    private TextView tvPointSum;
    /**
     * Points the member holds; the extra must be a decimal number string, or Long.parseLong throws
     * when the screen opens.
     */
    private long mCurrentPoint = 0;
    private List<Map<String, Object>> couponsData;
    private String[] couponNames;
    /**
     * Cost of the selected coupon; it stays 0 until a coupon list arrives.
     */
    private long currExchangePoint = 0;
    private String selectedCouponId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_my_points_exchangeensure);
        mCurrentPoint = Long.parseLong(getIntent().getExtras().getString("mPointsSum"));
        initView();
    }

    private void initView() {
        initHeadView();
        tvExchange = (TextView) findViewById(R.id.tvExchange);
        tvCouponNames = (TextView) findViewById(R.id.tvCouponNames);
        tvNeedPoint = (TextView) findViewById(R.id.tvNeedPoint);
        tvPointSum = (TextView) findViewById(R.id.points_total_number);
        tvPointSum.setText(mCurrentPoint + "");

        tvCouponNames.setOnClickListener(this);
        tvExchange.setOnClickListener(this);

        // 显示可兑换的券
        httpPost(1, this.getString(R.string.loading_tip));
    }

    private void initHeadView() {
        ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
        TextView contentTV = (TextView) findViewById(R.id.title_content_text);
        backBtn.setVisibility(View.VISIBLE);
        contentTV.setVisibility(View.VISIBLE);

        contentTV.setText(R.string.points_of_my);
        backBtn.setOnClickListener(this);
    }

    private void httpPost(int flag, String msg) {
        RequestParams params = new RequestParams();
        String relativeUrl = "";
        JSONObject object = new JSONObject();
        try {
            // Flag 1 posts an empty parameter set to list the coupons; flag 2 posts mid, the
            // channel and the selected coupon id to make the exchange.
            if (flag == 1) {
                relativeUrl = "member/1234/myCouponsBathList/allCouponsBathList";
            } else if (flag == 2) {
                object.put("mid", BaseMainApp.getInstance().mid);
                object.put("channelId", "27");
                object.put("couponsBathId", selectedCouponId);
                params.put("param", object);
                relativeUrl = "member/1234/myCouponsList/exchangeMemberCouponsRecord";
            }

            ConnectUtil.postRequest(this, relativeUrl, params, new PointTask(this, flag, msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class PointTask extends AsyncCallBack {
        private int flag;
        private String msg;

        public PointTask(Context ctx, int flag, String msg) {
            super(ctx);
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
                JSONObject object = result.getJSONObject("data");
                // The flag given when the request was made decides how its reply is read.
                if (flag == 1) {
                    initCouponsData(object);
                } else if (flag == 2) {
                    String showMsg = object.getString("msg");
                    String state = object.getString("state");
                    Toast.makeText(MyPointsExchangeActivity.this, showMsg, 2000).show();
                    // Only success closes the screen; on any other state the member stays and can
                    // try again.
                    if (state.equals("0")) {
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void initCouponsData(JSONObject object) throws JSONException {
        JSONArray array = object.getJSONArray("couponsList");
        couponsData = BasicTool.jsonArrToList(array.toString());
        // With no coupons, couponNames and selectedCouponId stay null, so both clickable views
        // show the no-coupons message.
        if (couponsData == null || couponsData.size() < 1) {
            return;
        }

        couponNames = new String[couponsData.size()];
        for (int i = 0; i < couponsData.size(); i++) {
            // Each label is the name followed by the favour value and the money unit in brackets,
            // for example "A(5" + unit + ")" for name A and favour 5; index i matches couponsData
            // index i.
            couponNames[i] = String.valueOf(couponsData.get(i).get("name")) + "(" + couponsData.get(i).get("favour") + getString(R.string.my_money_unit) + ")";
        }

        // The first coupon is preselected, so an exchange can be made without opening the dialog.
        Map<String, Object> coupon = couponsData.get(0);
        tvCouponNames.setText(couponNames[0]);

        currExchangePoint = Long.parseLong(String.valueOf(coupon.get("exchangeScore")));
        selectedCouponId = String.valueOf(coupon.get("couponsBathId"));
        tvNeedPoint.setText(currExchangePoint + "");
    }

    private void showSelectDialog() {
        // -1 means no row is shown checked; which indexes couponNames and couponsData alike.
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(getString(R.string.home_city_select)).setSingleChoiceItems(couponNames, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 保存选择信息
                Map<String, Object> coupon = couponsData.get(which);
                tvCouponNames.setText(couponNames[which]);
                currExchangePoint = Long.parseLong(String.valueOf(coupon.get("exchangeScore")));
                selectedCouponId = String.valueOf(coupon.get("couponsBathId"));
                tvNeedPoint.setText(currExchangePoint + "");

                dialog.dismiss();
            }
        }).create();
        dlg.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_back:
            finish();
            break;
        case R.id.tvCouponNames:
            if (couponNames == null || couponNames.length == 0) {
                Toast.makeText(this, getString(R.string.my_points_no_coupons), 2000).show();
                return;
            }
            showSelectDialog();
            break;
        case R.id.tvExchange:
            // With no coupon chosen (list not loaded or empty) there is nothing to exchange.
            if (selectedCouponId == null) {
                Toast.makeText(this, getString(R.string.my_points_no_coupons), 2000).show();
                return;
            }
            // For example, a coupon costing 500 with 300 points held shows the not-enough message
            // and sends nothing.
            if (currExchangePoint > mCurrentPoint) {

                Toast.makeText(this, getString(R.string.my_points_point_not_enough), 2000).show();
                return;
            }

            // mCurrentPoint is not reduced here; on success the reply closes the screen.
            httpPost(2, this.getString(R.string.submit_tip));

            break;
        }
    }

}
