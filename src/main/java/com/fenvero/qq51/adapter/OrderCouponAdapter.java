/*
 * Lists the coupons for an order as checkable rows and keeps a running total of the chosen
 * coupons' "favour" amounts, plus a comma-joined string of their ids, in public fields that are up
 * to date after each tap. Selection lives in selectIds, indexed by list position. Each row tap
 * flips one slot and then recomputes both totals from scratch.
 */
package com.fenvero.qq51.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.utils.Arith;
import com.fenvero.qq51.utils.BasicTool;

import java.util.List;
import java.util.Map;

public class OrderCouponAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> couponList;
    public double selectedMoney;
    public String ids;
    /**
     * Sized once from the list in the constructor, so the coupon list must keep that length
     * afterwards or positions will no longer line up with this array.
     */
    private String[] selectIds;

    public OrderCouponAdapter(Context context, List<Map<String, Object>> couponList) {
        this.context = context;
        this.couponList = couponList;
        selectIds = new String[couponList.size()];
        initOrUpdateSelectedMoney();
    }

    /**
     * Walks every slot in position order; for example, slots holding ids "7" and "9" with favour 5
     * and 10 give selectedMoney 15.0 and ids "7,9". With nothing selected the result is 0 and an
     * empty string. Each selected row's "favour" must parse as a double, or parseDouble throws.
     */
    private void initOrUpdateSelectedMoney() {
        selectedMoney = 0;
        ids = "";
        for (int i = 0; i < selectIds.length; i++) {
            if (BasicTool.isNotEmpty(selectIds[i])) {
                selectedMoney = Arith.add(selectedMoney,
                        Double.parseDouble(String.valueOf(couponList.get(i).get("favour"))));
                ids += selectIds[i] + ",";
            }
        }

        // Drops the comma appended after the last id.
        if (ids != null && ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        LinearLayout linItem;
        CheckBox cBoxCoupon;
        TextView tvCouponName;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_cash_coupon, null);
            viewHolder = new ViewHolder();
            viewHolder.cBoxCoupon = (CheckBox) convertView.findViewById(R.id.cBoxCoupon);
            viewHolder.tvCouponName = (TextView) convertView.findViewById(R.id.tvCouponName);
            viewHolder.linItem = (LinearLayout) convertView.findViewById(R.id.linItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Map<String, Object> map = couponList.get(position);
        viewHolder.tvCouponName.setText(String.valueOf(map.get("batchname")));
        // 复用的条目要显示本位置的选中状态
        viewHolder.cBoxCoupon.setChecked(BasicTool.isNotEmpty(selectIds[position]));

        viewHolder.linItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox and the array slot are flipped together; an empty string marks the
                // slot as unselected for the next recompute.
                if (!viewHolder.cBoxCoupon.isChecked()) {
                    viewHolder.cBoxCoupon.setChecked(true);
                    selectIds[position] = String.valueOf(map.get("id"));
                } else {
                    viewHolder.cBoxCoupon.setChecked(false);
                    selectIds[position] = "";
                }

                initOrUpdateSelectedMoney();
            }
        });

        return convertView;
    }
}
