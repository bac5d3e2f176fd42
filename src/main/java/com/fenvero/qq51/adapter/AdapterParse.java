/*
 * Builds list adapters from raw row maps; the single factory returns a CommAdapter whose convert
 * callback writes each row's "name" value into the type_child_text view of the type_text layout.
 */
package com.fenvero.qq51.adapter;

import android.app.Activity;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.holder.CommViewHolder;

import java.util.List;
import java.util.Map;

public class AdapterParse {

    /**
     * 类别子项适配器
     */
    public static CommAdapter<String> getTypeChildAdapter(Activity activity,
                                                          List<Map<String, Object>> data) {
        CommAdapter<String> typeChildAdapter = new CommAdapter<String>(activity,
                data, R.layout.type_text) {
            @Override
            public void convert(CommViewHolder holder,
                                Map<String, Object> itemData) {
                // String.valueOf turns a missing "name" into the text "null" instead of throwing.
                holder.setText(R.id.type_child_text,
                        String.valueOf(itemData.get("name")));
            }
        };
        return typeChildAdapter;
    }
}
