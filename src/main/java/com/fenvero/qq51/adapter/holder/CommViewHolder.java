/*
 * Row holder for list adapters: it inflates a row layout once, stores itself in the row view's tag
 * so a recycled row gives it back, and caches child lookups by id so later binds skip
 * findViewById; the set methods return the holder for chaining.
 */
package com.fenvero.qq51.adapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.base.BaseApplication;

/**
 * 通用 ViewHolder，缓存一行里找过的控件
 */
public class CommViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private CommViewHolder(Context context, ViewGroup parent, int layoutId) {
		// attachToRoot is false because the list adds the row itself; parent only supplies the
		// layout params.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	public static CommViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new CommViewHolder(context, parent, layoutId);
		}
		// A recycled view must have been made here, or its tag is not a holder.
		return (CommViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (V) view;
	}

	public CommViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public CommViewHolder setImageByUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		BaseApplication.imageLoader.displayImage(url, view, BaseApplication.options);
		return this;
	}
}
