/*
 * Base for list adapters over a list of string-keyed maps: getView gets a row holder, inflating
 * layoutId only when no view is recycled, and hands it with that row's map to the subclass's
 * convert, which fills the row's controls.
 */
package com.fenvero.qq51.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvero.qq51.adapter.holder.CommViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 通用列表适配器：每行由 layoutId 填充，由 convert 绑定数据
 */
public abstract class CommAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<Map<String, Object>> data;
	private int layoutId;

	public CommAdapter(Context context, List<Map<String, Object>> data, int layoutId) {
		this.context = context;
		this.data = data;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows, so the list shows empty rather than failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommViewHolder holder = CommViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, data.get(position));
		return holder.getConvertView();
	}

	public abstract void convert(CommViewHolder holder, Map<String, Object> item);
}
