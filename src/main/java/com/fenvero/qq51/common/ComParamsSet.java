/*
 * Static helpers that size images and containers in proportion to the screen width from
 * DetectTool.getResolutionX, so they keep fixed aspect ratios across devices. Each method reads
 * the view's current layout params, overwrites only the height, and passes the params back through
 * setLayoutParams so the change takes effect on the next layout pass. Width and margins stay as
 * they were.
 */
package com.fenvero.qq51.common;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvero.qq51.utils.DensityUtils;
import com.fenvero.qq51.utils.DetectTool;

/**
 * 公共设置
 */
public class ComParamsSet {
	/**
	 * 设置ViewPager 外框 距边距离
	 * @param context
	 * @param layout
	 */
	public static void setVpBorderHeight(Activity context, RelativeLayout layout){
		// The view must already carry layout params, as it does once inflated into a parent;
		// otherwise parms is null and the next assignment throws.
		ViewGroup.LayoutParams parms = layout.getLayoutParams();
		// Multiplying before dividing keeps integer precision: a 720 px wide screen gives
		// 720*342/640 = 384, with the fraction dropped.
		int height = (DetectTool.getResolutionX(context)*342)/640;
		parms.height = height;
		layout.setLayoutParams(parms);
	}
	
	/**
	 * 设置“今日推荐”的图片的高度
	 * @param context
	 * @param imageView
	 */
	public static void setRecommendHeight(Activity context, ImageView imageView){
		ViewGroup.LayoutParams parms = imageView.getLayoutParams();
		int height = (DetectTool.getResolutionX(context)*150)/640;
		parms.height = height;
		imageView.setLayoutParams(parms);
	}
	
	/**
	 * 设置楼层显示图片的高度值
	 * @param context
	 * @param imageView
	 */
	public static void setFloorImgHeight(Activity context, ImageView imageView){
		ViewGroup.LayoutParams parms = imageView.getLayoutParams();
		// Half the width left after a 40 dp gutter: with 720 px and 40 dp = 80 px this is 320, and
		// the next line makes the height 1.5 times that, 480.
		int height = (DetectTool.getResolutionX(context)-DensityUtils.dp2px(context, 40))/2;
		parms.height = height*3/2;
		imageView.setLayoutParams(parms);
	}
	
	/**
	 * 设置游记列表的项高度
	 * @param context
	 * @param imageView
	 */
	public static void setTravelListItemHeight(Activity context, ImageView imageView){
		ViewGroup.LayoutParams parms = imageView.getLayoutParams();
		int height = (DetectTool.getResolutionX(context)*2)/5;
		parms.height = height;
		imageView.setLayoutParams(parms);
	}
	
	/**
	 * 设置资讯列表的项高度
	 * @param context
	 * @param imageView
	 */
	public static void setNewsItemHeight(Activity context, ImageView imageView){
		ViewGroup.LayoutParams parms = imageView.getLayoutParams();
		int height = (DetectTool.getResolutionX(context)*1)/5;
		parms.height = height;
		imageView.setLayoutParams(parms);
	}
	
	/**
	 * 设置套餐列表的项高度
	 * @param context
	 * @param imageView
	 */
	public static void setSetMealItemHeight(Activity context, ImageView imageView){
		ViewGroup.LayoutParams parms = imageView.getLayoutParams();
		int height = (DetectTool.getResolutionX(context)-DensityUtils.dp2px(context, 60))/2;
		parms.height = height;
		imageView.setLayoutParams(parms);
	}
	
	/**
	 * 设置餐厅列表的项高度
	 * @param context
	 * @param layout
	 */
	public static void setDiningDetailsHeight(Activity context, RelativeLayout layout){
		ViewGroup.LayoutParams parms = layout.getLayoutParams();
		int height = (DetectTool.getResolutionX(context)*4)/5;
		parms.height = height;
		layout.setLayoutParams(parms);
	}
	
	/**
	 * 设置套餐收藏列表项中图片的高度
	 * @param context
	 * @param imageView
	 */
	public static void setCollsImgHeight(Activity context, ImageView imageView){
		ViewGroup.LayoutParams parms = imageView.getLayoutParams();
		int height = (DetectTool.getResolutionX(context)-DensityUtils.dp2px(context, 15))/4;
		parms.height = height;
		imageView.setLayoutParams(parms);
	}
}
