/*
 * Turns an array of advert JSON objects into the pieces a ViewPager banner needs. These are one
 * inflated page per entry, with its image loaded through the shared image loader and its link kept
 * as the view's tag; a parallel list of titles; and a row of indicator dots placed in the given
 * LinearLayout. Callers pass the same len to each method so that page, title and dot indices line
 * up, and the first dot starts highlighted to match page 0.
 */
package com.fenvero.qq51.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewPager的各种数据获取和初始化提示符
 */
public class ViewPageDataHandler {
	private Context context = null;
	private LinearLayout pointLinear;

	public ViewPageDataHandler(Context context, LinearLayout pointLinear) {
		this.context = context;
		this.pointLinear = pointLinear;
	}
	
	/**
	 * 获取ViewPager的ViewList
	 * @param advArray
	 * @param len
	 * @return
	 */
	@SuppressLint("InflateParams") 
	public List<View> getImgList(JSONArray advArray, int len) {
		// The len argument must not exceed advArray.length(). A missing image source or link reads
		// as "", so each item keeps its page in line with the titles and dots; only an entry that
		// is not an object is skipped.
		List<View> imageViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(context);
		imageViews.clear();
		for (int i = 0; i < len; i++) {
			JSONObject item;
			try {
				item = advArray.getJSONObject(i);
				View view = inflater.inflate(R.layout.item_viewpager_image, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.item_viewpager_image);
				String imageUrl = item.optString("imgSrc");
				String url = item.optString("imgUrl");
				// The target link sits on the ImageView's tag, where code handling the page can
				// read it back with getTag().
				imageView.setTag(url);
				BaseApplication.imageLoader.displayImage(imageUrl,imageView, BaseApplication.advOptions);
				imageViews.add(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imageViews;
	}
	
	/**
	 * 获取标题列表
	 * @return
	 */
	public List<String> getTitles(JSONArray advArray, int len) {
		List<String> mList = new ArrayList<String>();
		// A zero or negative len gives null rather than an empty list. Any entry that lacks name,
		// or is not an object, also makes the whole result null, so callers must null-check.
		if (len < 1) {
			return null;
		}
		for (int i = 0; i < len; i++) {
			try {
				JSONObject item = advArray.getJSONObject(i);
				mList.add(item.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return mList;
	}

	/**
	 * 小点提示
	 * @param len
	 * @return
	 */
	public List<ImageView> getDots(int len) {
		List<ImageView> views = new ArrayList<ImageView>();
		// With no adverts one dot is still shown, so the row is never empty; len 3 gives dots 0 to
		// 2 with dot 0 highlighted.
		if (len < 1) {
			views.add(this.getDotView(0));
		} else {
			for (int i = 0; i < len; i++) {
				views.add(this.getDotView(i));
			}
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,  
				LinearLayout.LayoutParams.WRAP_CONTENT);  
		layoutParams.setMargins(0, 0, 10, 0);
		// Old dots are removed first, so a repeated call replaces the row instead of appending to
		// it. Every dot shares one LayoutParams with a 10 px right margin.
		pointLinear.removeAllViews();
		for(int i=0;i<views.size();i++){
			pointLinear.addView(views.get(i),layoutParams);
		}
		return views;
	}

	private ImageView getDotView(int index) {
		ImageView pointView = new ImageView(context);
		if (index == 0) {
			pointView.setBackgroundResource(R.drawable.feature_point_cur_img);
		} else {
			pointView.setBackgroundResource(R.drawable.feature_point_img);
		}
		return pointView;
	}
}
