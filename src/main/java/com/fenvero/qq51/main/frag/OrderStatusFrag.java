/*
 * Shows one tab of the member's orders as a pull-to-refresh list, filtered by type, and lets each
 * row pay, cancel, confirm or comment on its order. onCreateView and initView wire the list; the
 * all-orders tab (type -1) loads at once, and other tabs load only when the host calls
 * refreshData. httpPost sends either a list query (flag 1) or an order update (flags 2 and 3). A
 * list reply goes through initListView, which decides whether to clear rows, then initViewData,
 * which fills the shared orderData list and adapter, and then showPage, which decides whether
 * paging up is allowed. A successful update reloads page 0 the same way.
 */
package com.fenvero.qq51.main.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.CommAdapter;
import com.fenvero.qq51.adapter.holder.CommViewHolder;
import com.fenvero.qq51.base.BaseData;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.common.pullableview.PullToRefreshLayout;
import com.fenvero.qq51.common.pullableview.PullableListView;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.PayActivity;
import com.fenvero.qq51.main.usercent.CommentDetailActivity;
import com.fenvero.qq51.main.usercent.CommodityToCommentActivity;
import com.fenvero.qq51.main.usercent.MyOrderListActivity;
import com.fenvero.qq51.main.usercent.OrderCommentActivity;
import com.fenvero.qq51.main.usercent.OrderDetailActivity;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.ShowView;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机端订单显示
 */
public class OrderStatusFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    /**
     * activity and type are set by the two-argument constructor, which also keeps type in the
     * arguments. A fragment the system recreates with the no-argument constructor takes them back
     * in onCreateView, and every request and click handler here uses activity.
     */
    private Activity activity;

    /**
     * Backing list for the adapter. It is created from the first list reply, and after that it is
     * cleared and appended in place, because the adapter was built on this same list object.
     */
    private List<Map<String, Object>> orderData;

    private View view;

    /**
     * Status labels from resources, indexed directly by an order's handleStatus in convert.
     */
    private String[] states;

    private PullableListView lvOrders;

    private CommAdapter<String> adapter;

    private PullToRefreshLayout refreshLayout;

    /**
     * Rows requested per page; showPage also uses it to work out the last page.
     */
    private int pageSize = BaseData.PAGE_SIZE;

    /**
     * Zero-based page sent to the server. It is reset to 0 on refresh and after updates, and
     * raised by onLoadMore. initListView treats a value below 1 as a first-page load that replaces
     * the rows.
     */
    private int pageIndex = 0;

    /** 订单筛选类型，-1 表示全部 */
    private int type;

    /**
     * Starts true and is cleared after each successful list load, so refreshData does nothing
     * again until the host calls setNeedRefresh(true).
     */
    private boolean isNeedRefresh = true;

    /**
     * Set only by the pull gestures, so the reply knows to end the pull animation. Loads started
     * by refreshData or after an update leave it alone.
     */
    private boolean isRefreeshing = false;

    /**
     * It is set in initView, so a refreshData call that arrives before the views exist sends no
     * request and leaves refreshLayout untouched.
     */
    private boolean hasInit=false;// 第一次进来判断是否执行刷新操作

    /**
     * Used when the system recreates the fragment; activity and type are then filled in from
     * onCreateView.
     */
    public OrderStatusFrag() {
    }

    public OrderStatusFrag(Activity activity, int type) {
        super();
        this.activity = activity;
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        activity = getActivity();
        // Reads type from the arguments instead of the field, so a recreated instance keeps the
        // same filter as the one built with the two-argument constructor.
        type = getArguments().getInt("type");
        view =inflater.inflate(R.layout.frag_state_order_list, container,false);
        initView();
        return view;
    }

    private void initView() {
        hasInit=true;
        // The labels must be loaded before any reply reaches convert, which indexes into them.
        states = getResources().getStringArray(R.array.order_states);
        lvOrders = (PullableListView) view.findViewById(R.id.lvMyOrder);
        refreshLayout = (PullToRefreshLayout) view
                .findViewById(R.id.listLayoutOrderList);
        // Pull-up starts off; showPage turns it on only when the reply shows that pages remain
        // after pageIndex.
        lvOrders.setPullDown(true);
        lvOrders.setPullUp(false);
        refreshLayout.setOnRefreshListener(OrderStatusFrag.this, true);
        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 当为订单评价界面时，不可点击查看订单详情
                if (!activity.getClass().equals(OrderCommentActivity.class)) {
                    // The tapped position indexes orderData directly, and the order's id is passed
                    // as a string extra.
                    Intent intent = new Intent(activity, OrderDetailActivity.class);
                    intent.putExtra("orderId", String.valueOf(orderData.get(position).get("id")));
                    startActivity(intent);
                }
            }
        });
        // Only the all-orders tab fetches on creation; the other tabs wait for the host to call
        // refreshData.
        if(type==-1){
            refreshData();
        }
    }

    public void setNeedRefresh(boolean isNeedRefresh) {
        this.isNeedRefresh = isNeedRefresh;
    }

    /**
     * Both guards must pass. The call resets to page 0 and shows the loading tip while the request
     * runs.
     */
    public void refreshData() {
        if( isNeedRefresh&& hasInit){
            pageIndex = 0;
            httpPost(1, activity.getString(R.string.loading_tip), null);   
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * flag chooses the request: 1 lists a page, 2 and 3 update the order oid with o_type 1 or 3.
     * msg is the text returned by getLoadingMsg while the request runs, and it is empty for pull
     * gestures.
     */
    private void httpPost(final int flag, final String msg, final String oid) {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        String relativeUrl = "";
        try {
            if (flag == 1) {
                object.put("mid", BaseMainApp.getInstance().mid);
                object.put("channelId", "27");
                object.put("pageIndex", pageIndex + "");
                object.put("pageSize", pageSize + "");
                // Filter mapping: -1 sends no handleStatus. Type 4 sends handleStatus 3 with no
                // isComment, and type 3 sends handleStatus 3 with isComment -1. Any other type,
                // such as 0, is sent unchanged as handleStatus.
                if (type != -1) {
                    if( type==4){
                        object.put("handleStatus", 3);
                    }else{
                        object.put("handleStatus", type);
                        if( type==3){
                            object.put("isComment", "-1");// -1表示未评论的已完成订单 1表示已评论的
                        }
                    }
                }
                params.put("param", object);
                relativeUrl = "order/1234/order/list";
            } else if (flag == 2) {
                object.put("mid", BaseMainApp.getInstance().mid);
                object.put("o_type", "1");// 1 取消
                object.put("id", oid);
                object.put("channelId", "27");
                params.put("param", object);
                relativeUrl = "order/1234/order/update";
            }else if (flag == 3) {
                object.put("mid", BaseMainApp.getInstance().mid);
                object.put("o_type", "3");
                object.put("id", oid);
                object.put("channelId", "27");
                params.put("param", object);
                relativeUrl = "order/1234/order/update";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ConnectUtil.postRequest(activity, relativeUrl, params,
                new AsyncCallBack(activity) {

                    @Override
                    protected void resultCallBack(JSONObject result) {
                        super.resultCallBack(result);
                        try {
                            // A missing data object or field throws JSONException, which is
                            // printed and caught here, so the list and the pull state stay as they
                            // were.
                            JSONObject data = result.getJSONObject("data");
                            if (flag == 1) {
                                // A load counts as done once the reply is parsed, even if the list
                                // is empty.
                                isNeedRefresh=false;
                                if (isRefreeshing) {
                                    isRefreeshing = false;
                                    // 刷新数据
                                    refreshLayout.refreshFinish(0);
                                }
                                initListView(data);
                            } else {
                                // For updates, the server's message is shown first. Only state "0"
                                // goes on to tell the host and reload.
                                String state = data.getString("state");
                                String msg = data.getString("message");
                                Toast.makeText(activity, msg, 2000).show();
                                if (state.equals("0")) {
                                    // 取消或者同意成功后需要刷新
                                    if(activity.getClass().equals(MyOrderListActivity.class)){
                                        ((MyOrderListActivity)activity).setNeedRefresh(type);
                                    }
                                    // Going back to page 0 makes initListView clear the old rows,
                                    // so the changed order shows its new status in place and is
                                    // not added again.
                                    pageIndex = 0;
                                    httpPost(1,
                                            getString(R.string.update_tip),
                                            null);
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

    /**
     * total is the server's full row count. If total is 0 and no list exists yet, nothing happens
     * and no adapter is made. Rows are cleared when total drops below 1 on an existing list, or
     * when this is a first-page load. For example, a load-more with pageIndex 1 appends to 10
     * rows, while a refresh with pageIndex 0 clears them first.
     */
    public void initListView(JSONObject object) throws JSONException {
        int rowCount = object.getInt("total");
        JSONArray array = object.getJSONArray("orderList");
        if (rowCount >= 1 || orderData != null) {
            // 首页加载或无数据时清除原有数据
            if ((rowCount < 1 && orderData != null)
                    || (orderData != null && pageIndex < 1)) {
                orderData.clear();
            }
            initViewData(array);
            showPage(rowCount);
        }
    }

    /**
     * The first call builds orderData and an adapter bound to lvOrders. Later calls only append to
     * the same list and notify the adapter.
     */
    private void initViewData(JSONArray array) {
        if (orderData == null) {
            orderData = BasicTool.jsonArrToList(array.toString());
        } else {
            orderData.addAll(BasicTool.jsonArrToList(array.toString()));

        }

        if (adapter == null) {

            adapter = new CommAdapter<String>(activity, orderData,
                    R.layout.item_my_order) {

                @SuppressLint("InflateParams")
                @Override
                public void convert(
                        CommViewHolder holder,
                        final Map<String, Object> item) {

                    LayoutInflater inf=LayoutInflater.from(activity);

                    // 100 is handled as cancelled and hides both buttons. Every other value is
                    // used as an index into states.
                    final int state = (Integer) item.get("handleStatus");

                    final String oid = String.valueOf(item.get("id"));

                    String orderCode = String.valueOf(item.get("orderCode"));
                    holder.setText(R.id.tvOrderCode, orderCode);

                    TextView tvOp1 = holder.getView(R.id.my_order_tvOp1);
                    TextView tvOp2 = holder.getView(R.id.my_order_tvOp2);

                    TextView tvState = holder.getView(R.id.tvStatus);
                    if (state == 100) {
                        tvState.setText(getString(R.string.order_has_canceled));
                        tvState.setTextColor(getResources().getColor(R.color.pink));
                        tvOp1.setVisibility(View.GONE);
                        tvOp2.setVisibility(View.GONE);
                    } else {
                        tvState.setText(states[state]);
                        // Statuses below 3 are shown in pink, and all others in grey.
                        if (state<3) {
                            tvState.setTextColor(getResources().getColor(R.color.pink));
                        }else {
                            tvState.setTextColor(getResources().getColor(R.color.color_99));
                        }
                        if (state == 0) {// 待付款
                            tvOp1.setText(getString(R.string.order_pay));
                            tvOp1.setTextColor(getResources().getColor(R.color.pure_white));
                            tvOp1.setBackgroundResource(R.drawable.btn_submit_selector2);
                            tvOp2.setText(getString(R.string.order_cancel));
                            tvOp2.setTextColor(getResources().getColor(R.color.color_99));
                            tvOp2.setBackgroundResource(R.drawable.edit_shape1);
                            tvOp2.setVisibility(View.VISIBLE);
                            tvOp1.setVisibility(View.VISIBLE);
                        } else if (state == 2) {// 待确认
                            tvOp2.setVisibility(View.GONE);
                            tvOp1.setText(getString(R.string.order_user_config_accept));
                            tvOp1.setTextColor(getResources().getColor(R.color.pure_white));
                            tvOp1.setVisibility(View.VISIBLE);
                            tvOp1.setBackgroundResource(R.drawable.btn_submit_selector2);
                        } else if (state == 1) {//已付款待商家确认
                            tvOp1.setVisibility(View.GONE);
                            tvOp2.setVisibility(View.GONE);
                        } else if (state == 3) {//待评价状态才显示评价
                            // An isComment of -1 offers the comment button. Any other value
                            // relabels the status and offers viewing the existing comment instead.
                            if(((Integer) item.get("isComment"))==-1){
                                tvOp1.setText(getString(R.string.order_to_comment));
                                tvOp1.setTextColor(getResources().getColor(R.color.pure_white));
                                tvOp1.setBackgroundResource(R.drawable.btn_submit_selector2);
                                tvOp1.setVisibility(View.VISIBLE);
                                tvOp2.setVisibility(View.GONE);
                            }else{
                                tvState.setText(getString(R.string.order_has_comment));
                                tvOp1.setText(getString(R.string.order_scan_comment));
                                tvOp1.setTextColor(getResources().getColor(R.color.color_99));
                                tvOp1.setBackgroundResource(R.drawable.edit_shape1);
                                tvOp1.setVisibility(View.VISIBLE);
                                tvOp2.setVisibility(View.GONE);
                            }
                        } else {
                            tvOp1.setVisibility(View.GONE);
                            tvOp2.setVisibility(View.GONE);
                        }
                    }

                    LinearLayout linProducts = holder
                            .getView(R.id.linProducts);
                    // Clearing first means a row view that runs through convert again holds only
                    // one product item, not one per call.
                    linProducts.removeAllViews();

                    try {
                        // Only the first orderLine entry is shown. If parsing fails, the error is
                        // printed and the row shows no product.
                        JSONArray array = new JSONArray(String.valueOf(item.get("orderLine")));
                        JSONObject serviceObj = array.getJSONObject(0);
                        View layoutProductItem = inf.inflate(R.layout.common_product_item, null);
                      ShowView.initCommonServiceItem(layoutProductItem, serviceObj);
                      linProducts.addView(layoutProductItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The listener is set again on each convert and captures that row's state, oid
                    // and item, so a click acts on the order the row currently shows.
                    tvOp1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Confirming sends update flag 3. A success reloads page 0.
                            if (state == 2) {// 确认
                                httpPost(3, getString(R.string.loading_tip), oid);
                            } else if (state == 0) {// 支付
                                try {
                                    Intent intent = new Intent(activity, PayActivity.class);
                                    intent.putExtra("from", 2);// 2为订单列表界面跳转
                                    // The whole order map goes back to JSON as the data extra, and
                                    // from 2 marks the order list as the caller.
                                    intent.putExtra("data", BasicTool.mapToJsonObj(item).toString());
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (state == 3) {
                                // isComment 1 opens the comment detail; any other value besides -1
                                // does nothing on click.
                                int isComment = (Integer) item.get("isComment");
                                if (isComment == -1) {// 待评论
                                    try {
                                        Intent intent = new Intent(activity, CommodityToCommentActivity.class);
                                        intent.putExtra("data", BasicTool.mapToJsonObj(item).toString());
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (isComment == 1) {// 已评论
                                    try {
                                        Intent intent = new Intent(activity, CommentDetailActivity.class);
                                        intent.putExtra("data", BasicTool.mapToJsonObj(item).toString());
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });

                    tvOp2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // tvOp2 acts only for unpaid orders, where it cancels through flag 2.
                            // In other states it is hidden and its listener does nothing.
                            if (state == 0) {// 取消订单
                                httpPost(2, getString(R.string.cancel_tip),
                                        oid);
                            }
                        }
                    });
                }
            };
            lvOrders.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示分页信息
     *
     */
    private void showPage(int rowCount) {
        // totalPage is the last zero-based page index. If pageSize were 10 and rowCount 25,
        // ceil(2.5) - 1 = 2, so pull-up stays on at pageIndex 0 or 1 and goes off at 2. A rowCount
        // of 0 gives -1, which turns it off.
        int totalPage=(int) Math.ceil((double) rowCount / (double) pageSize) - 1;
        if( totalPage> pageIndex){
            lvOrders.setPullUp(true);
        }else{
            lvOrders.setPullUp(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull-down always starts again from page 0, with no loading message.
        pageIndex = 0;
        isRefreeshing = true;
        httpPost(1, "", null);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is raised before sending, so initListView appends the reply instead of
        // clearing.
        pageIndex++;
        isRefreeshing = true;
        httpPost(1, "", null);
    }

}
