/*
 * Seller-center screen that shows the seller's name, verification status, order and consultation
 * counts and avatar, and opens order or consultation management. Each time the screen becomes
 * visible (onResume, or un-hidden), it checks the shared isMerLogin flag. When the flag is set it
 * posts a member-info request through SellerCenterTask, whose success path calls initMerInfo to
 * refresh shared BaseMainApp state (cid, isMerLogin, memberInfo) and fill the views. When the flag
 * is clear, textSetData blanks the views. Both navigation handlers send a seller who is not logged
 * in to the business login screen.
 */
package com.fenvero.qq51.main.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseApplication;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.bean.MemberInfo;
import com.fenvero.qq51.common.cusview.CircularImageView;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.businesscent.BusinessLoginActivity;
import com.fenvero.qq51.main.businesscent.OrderManageActivity;
import com.fenvero.qq51.main.businesscent.SellerConsulationActivity;
import com.fenvero.qq51.utils.ConnectUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖家中心的fragment
 */
public class SellerFrag extends Fragment implements View.OnClickListener {
    public static final String TAG = SellerFrag.class.getSimpleName();
    private View view;
    private TextView sellerName;//卖家或者公司名字
    private TextView sellerIsVerify;//是否验证
    private TextView sellerOrderNum;//订单数量
    private TextView sellerConsultationNum;//咨询信数量
    private LinearLayout sellerOrder;//订单布局
    private LinearLayout sellerConsultation;//咨询信布局
    private RelativeLayout sellerOrderManager;//订单管理布局
    private RelativeLayout sellerConsultManager;//咨询管理布局
    private CircularImageView mCircularImageView;//商家圆形头像

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views must exist before onResume, which fills or clears them.
        view = inflater.inflate(R.layout.frag_seller, container, false);
        initView();

        return view;
    }

    private void initView() {
        sellerName = (TextView) view.findViewById(R.id.seller_name);
        sellerIsVerify = (TextView) view.findViewById(R.id.seller_is_verify);
        sellerOrderNum = (TextView) view.findViewById(R.id.seller_order_num);
        sellerConsultationNum = (TextView) view.findViewById(R.id.seller_consultation_num);
        sellerOrder = (LinearLayout) view.findViewById(R.id.seller_order);
        sellerConsultation = (LinearLayout) view.findViewById(R.id.seller_consultation);
        sellerOrderManager = (RelativeLayout) view.findViewById(R.id.seller_order_manager);
        sellerConsultManager = (RelativeLayout) view.findViewById(R.id.seller_consultation_manager);
        mCircularImageView = (CircularImageView) view.findViewById(R.id.business_head_portrait);

        // The summary blocks and the manager rows both route through onClick to the same two
        // handlers.
        sellerOrder.setOnClickListener(this);
        sellerConsultation.setOnClickListener(this);
        sellerOrderManager.setOnClickListener(this);
        sellerConsultManager.setOnClickListener(this);
    }

    /**
     * 根据flag执行相应的网络操作(1 获取用户信息)
     */
    private void httpPost(int flag, String msg) {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        String relativeUrl = "";
        try {
            if (flag == 1) {
                // The member id is not in the JSON; the stored cid is appended to the URL path.
                object.put("mtype", "2");//用户类型 2为卖家
                params.put("param", object);
                relativeUrl = "member/1234/getMemberInfo/" + BaseMainApp.getInstance().cid;
            }
            // The request is sent inside the try, so if building the JSON throws, no request is
            // made.
            ConnectUtil.postRequest(getActivity(), relativeUrl, params, new SellerCenterTask(getActivity(), flag, msg));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 获取用户的相关信息
     *
     * @param object
     */
    private void initMerInfo(JSONObject object) {
        try {
            JSONObject memberInfo = object.getJSONObject("baseMemberInfo");
            String jsonStr = memberInfo.toString();
            // The shared cid is replaced with the mid from the response, and the merchant is
            // marked as logged in.
            BaseMainApp.getInstance().cid = memberInfo.getString("mid");
            BaseMainApp.getInstance().isMerLogin = true;

            // memberInfo is parsed with Gson from the same JSON. Its image URL is used for the
            // avatar below.
            BaseMainApp.getInstance().memberInfo = new Gson().fromJson(jsonStr, MemberInfo.class);

            //认证申请状态
            String comStatus = memberInfo.getString("comStatus");
            // comStatus values other than 0, 2, 3 and 5 leave the previous verification text
            // unchanged.
            if ("0".equals(comStatus)) {
                sellerIsVerify.setText(getString(R.string.qualification_audited));
            } else if ("2".equals(comStatus)) {
                sellerIsVerify.setText(getString(R.string.qualification_no_audited));
            } else if ("3".equals(comStatus)) {
                sellerIsVerify.setText(getString(R.string.qualification_apply));
            } else if ("5".equals(comStatus)) {
                sellerIsVerify.setText(getString(R.string.qualification_audited_succed));
            }

            sellerName.setText(memberInfo.getString("companyName"));
            // The counts come from orderMap, which sits beside baseMemberInfo in the data object.
            // If any field is missing, JSONException stops here, and the views set before it keep
            // their new values.
            JSONObject orderMap = object.getJSONObject("orderMap");
            sellerOrderNum.setText(orderMap.getString("orderCount"));
            sellerConsultationNum.setText(orderMap.getString("consultCount"));

            //商家头像
            BaseApplication.imageLoader.displayImage(BaseMainApp.getInstance().memberInfo.getImg(), mCircularImageView, BaseApplication.options);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The order block and the order-manager row share orderManage; the two consultation views
        // share consultManager.
        switch (v.getId()) {
            case R.id.seller_order:
                orderManage();
                break;
            case R.id.seller_consultation:
                consultManager();
                break;
            case R.id.seller_order_manager:
                orderManage();
                break;
            case R.id.seller_consultation_manager:
                consultManager();
                break;
            default:
                break;
        }

    }

    /**
     * 订单管理
     */
    private void orderManage() {
        // A seller who is not logged in goes to the login screen instead of the management screen.
        if (!BaseMainApp.getInstance().isMerLogin) {
            Intent intent = new Intent(getActivity(), BusinessLoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), OrderManageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 咨询管理
     */
    private void consultManager() {
        if (!BaseMainApp.getInstance().isMerLogin) {
            Intent intent = new Intent(getActivity(), BusinessLoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), SellerConsulationActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The info is fetched again on every resume, so counts stay current after returning from
        // the management screens.
        if (BaseMainApp.getInstance().isMerLogin) {
            httpPost(1, "");
        } else {
            textSetData();
        }
    }


    /**
     * Showing or hiding a fragment through a transaction does not call onResume, so the same
     * refresh runs here when it becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            if (BaseMainApp.getInstance().isMerLogin) {
                httpPost(1, "");
            } else {
                textSetData();
            }
        }
    }

    private void textSetData() {
        // Resets every summary view. The image drawable is cleared so the previous seller's avatar
        // does not stay over the placeholder background.
        if (!BaseMainApp.getInstance().isMerLogin) {
            sellerOrderNum.setText(getString(R.string.zero));
            sellerConsultationNum.setText(getString(R.string.zero));
            sellerName.setText("");
            sellerIsVerify.setText("");
            mCircularImageView.setBackgroundResource(R.drawable.mao);
            mCircularImageView.setImageDrawable(null);

        }
    }

    /**
     * 用户中心界面任务类
     */
    private class SellerCenterTask extends AsyncCallBack {

        /**
         * Only flag 1 is handled. msg is shown as the loading text.
         */
        int flag;
        String msg = "";

        public SellerCenterTask(Context context, int flag, String msg) {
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
            // The reply can arrive after the fragment is detached, and getString or getActivity
            // would then fail, so it is dropped.
            if (!isAdded()) {
                return;
            }
            try {
                JSONObject object = result.getJSONObject("data");
                if (flag == 1) {
                    // Only state "0" refreshes the screen; any other state shows the server's msg.
                    if ("0".equals(object.getString("state"))) {
                        initMerInfo(object);

                    } else {
                        Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
