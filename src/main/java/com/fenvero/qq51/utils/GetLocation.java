/*
 * One-shot location request through the Baidu LocationClient: the constructor registers this
 * object and starts the client, and the first result stops the client before reporting.
 */
package com.fenvero.qq51.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位：创建即开始定位，定到城市回调 onSucceed，否则回调 onLose；只回调一次
 */
public class GetLocation implements BDLocationListener {

	private LocationClient client;
	private LoctaionInteface callBack;

	public GetLocation(Context context, LoctaionInteface callBack) {
		this.callBack = callBack;
		client = new LocationClient(context);
		client.registerLocationListener(this);
		client.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		stopLocation();
		// Only a network fix with a city counts; any other fix type, GPS included, goes to onLose.
		if (location != null && location.getCity() != null
				&& (location.getLocType() == BDLocation.TypeNetWorkLocation)) {
			callBack.onSucceed(location);
		} else {
			callBack.onLose("定位失败");
		}
	}

	public void stopLocation() {
		client.stop();
	}
}
