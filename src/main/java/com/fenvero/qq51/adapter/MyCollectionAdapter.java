/*
 * Shows a list of collected services, each row a map with "id", "f_name", "f_price", "f_image" and
 * an "isCheck" flag, and switches between a browse mode that opens the service detail screen on
 * tap and an edit mode that shows checkboxes for multi-selection. The checkbox listener keeps each
 * row's "isCheck" and the public selectIds list in step. notifyDataSetChanged wipes both, so every
 * data refresh or mode change starts with nothing selected.
 */
package com.fenvero.qq51.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseApplication;
import com.fenvero.qq51.main.ServiceDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCollectionAdapter extends BaseAdapter {

    /**
     * Row maps are changed in place: the adapter writes "isCheck" into the very list passed to the
     * constructor.
     */
    private List<Map<String, Object>> myCollections;

    private Context context;

    private boolean isEditing = false;

    /**
     * Holds the "id" values of checked rows as strings, in the order they were checked; it is
     * public so outside code can read the selection.
     */
    public List<String> selectIds;

    public MyCollectionAdapter(Context context, List<Map<String, Object>> myCollections, boolean isEditing) {
        this.myCollections = myCollections;
        this.context = context;
        this.isEditing = isEditing;
        selectIds = new ArrayList<String>();
    }

    /**
     * Changing mode goes through notifyDataSetChanged, so entering or leaving edit mode also
     * clears every selection.
     */
    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
        this.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Replaced with a new list rather than cleared, so a reference taken earlier still holds
        // the old ids.
        selectIds = new ArrayList<String>();
        for (int i = 0; i < myCollections.size(); i++) {
            Map<String, Object> map = myCollections.get(i);
            map.put("isCheck", 0);
        }
    }

    @Override
    public int getCount() {
        return myCollections.size();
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
        CheckBox cBox;
        ImageView imgService;
        TextView tvServiceName;
        TextView tvServicePrice;
        LinearLayout linCollect;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_collections, null);
            viewHolder = new ViewHolder();
            viewHolder.cBox = (CheckBox) convertView.findViewById(R.id.cBoxCollect);
            viewHolder.imgService = (ImageView) convertView.findViewById(R.id.imgCollect);
            viewHolder.tvServiceName = (TextView) convertView.findViewById(R.id.tvServiceName);
            viewHolder.tvServicePrice = (TextView) convertView.findViewById(R.id.tvServicePrice);
            viewHolder.linCollect = (LinearLayout) convertView.findViewById(R.id.linCollect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Map<String, Object> collention = myCollections.get(position);

        if (isEditing) {
            viewHolder.cBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cBox.setVisibility(View.GONE);
        }

        viewHolder.linCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In edit mode a tap anywhere on the row toggles the checkbox through
                // performClick, which also runs checkBoxClickListener, so the selection
                // bookkeeping stays in that one listener.
                if (isEditing == true) {
                    viewHolder.cBox.performClick();
                } else {
                    Intent intent = new Intent(context, ServiceDetailActivity.class);
                    intent.putExtra("serverId", String.valueOf(collention.get("id")));
                    context.startActivity(intent);
                }
            }
        });

        // Unboxing requires every row map to already hold an Integer under "isCheck";
        // notifyDataSetChanged sets 0 on all rows. A value other than 0 or 1 leaves the recycled
        // checkbox in whatever state it last had.
        int isCheck = (Integer) collention.get("isCheck");

        if (isCheck == 0) {
            viewHolder.cBox.setChecked(false);
        } else if (isCheck == 1) {
            viewHolder.cBox.setChecked(true);
        }
        viewHolder.cBox.setOnClickListener(checkBoxClickListener);
        // The row map rides on the checkbox tag so the shared listener knows which row was
        // clicked.
        viewHolder.cBox.setTag(collention);

        viewHolder.tvServiceName.setText(String.valueOf(collention.get("f_name")));
        viewHolder.tvServicePrice.setText("¥" + collention.get("f_price"));

        BaseApplication.imageLoader.displayImage(String.valueOf(collention.get("f_image")),
                viewHolder.imgService, BaseApplication.options);

        return convertView;
    }

    private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // isChecked already reflects the toggled state when the click listener runs, so
            // checked means add the id and mark 1, unchecked means remove the id and mark 0.
            Map<String, Object> map = (Map<String, Object>) v.getTag();
            String id = String.valueOf(map.get("id"));
            CheckBox cBox = (CheckBox) v;

            if (cBox.isChecked()) {
                map.put("isCheck", 1);
                selectIds.add(id);
            } else {

                selectIds.remove(id);
                map.put("isCheck", 0);
            }
        }
    };

}
