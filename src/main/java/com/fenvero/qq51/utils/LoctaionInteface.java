/*
 * Callback pair for a location request: onSucceed receives a BDLocation and onLose receives an
 * error message.
 */
package com.fenvero.qq51.utils;

import com.baidu.location.BDLocation;

public interface LoctaionInteface {

    public abstract void onSucceed(BDLocation location);

    public abstract void onLose(String errMsg);
}
