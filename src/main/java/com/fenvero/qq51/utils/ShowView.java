/*
 * Fills the shared parts of a service item view (image, name, price, quantity) from one service
 * JSON object.
 */
package com.fenvero.qq51.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowView {
	/**
	 * 商品item的公共部分
	 */
	public static void initCommonServiceItem(View layoutProductItem, JSONObject serviceObj){
		ImageView imgService = (ImageView) layoutProductItem.findViewById(R.id.imgService);
		TextView tvServiceName = (TextView) layoutProductItem.findViewById(R.id.tvServiceName);
		TextView tvServicePrice = (TextView) layoutProductItem.findViewById(R.id.tvServicePrice);
		TextView tvServiceNum = (TextView) layoutProductItem.findViewById(R.id.tvServiceNum);
		try {
			// The image is optional. Any other missing key throws, the exception is printed, and
			// the views after it keep their old text.
			if(serviceObj.has("imageMain")){
				BaseApplication.imageLoader.displayImage(serviceObj.getString("imageMain"), imgService,
						BaseApplication.options);
			}
			tvServiceName.setText(serviceObj.getString("serverName"));
			// The currency mark is joined straight to the price. For example, "¥" and "12.00" give
			// "¥12.00", and a skuQty of "3" shows as "×3".
			tvServicePrice.setText(serviceObj.getString("moneyIcon")+serviceObj.getString("skuPrice"));
			tvServiceNum.setText("×"+serviceObj.getString("skuQty"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
