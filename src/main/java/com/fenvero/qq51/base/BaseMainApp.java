/*
 * Keeps process-wide session state in one lazily created singleton: login flags and ids for the
 * member and merchant sides, cart counts, city name and id fields, the list of open activities,
 * and a cached base URL. Fields are public and are read or written directly. The reset methods
 * clear groups of them, exit finishes every tracked activity, and resetInstance makes the next
 * getInstance build a fresh object with default values.
 */
package com.fenvero.qq51.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.fenvero.qq51.R;
import com.fenvero.qq51.bean.MemberInfo;
import com.fenvero.qq51.bean.User;
import com.fenvero.qq51.utils.BasicTool;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 保存用户信息的类
 * 用户信息存储在该类的一个全局实体中
 */
public class BaseMainApp {

    //用户登录状态
    public boolean isLogin = false;
    //订单列表刷新
    public boolean isOrderListRefresh = false;
    //商家登录状态
    public boolean isMerLogin = false;

    public String mid = "";
    public String cid = "";

    public String mer_account = "";

	public boolean paySucceed = false;

    public User user = null;

    public MemberInfo memberInfo = null;

    //购物车数量
    public int shopCarNum = 0;
    public int imageNum = 0;


	public List<Map<String,Object>>  brandData = null;

	//各个分类购物车合计数目
	public int diningCart = 0;
	public int travelCart = 0;
	public int supermarketCart = 0;


    //城市名称 和 城市ID
    public String cityName;
    public String cityId;

    //保存 所有的Activity
    private List<Activity> activityList;

    private String mainHostUrl;

	private static BaseMainApp instance;

	//synchronized代表线程同步，同时只允许一个线程执行
	public static synchronized BaseMainApp getInstance() {
		// The method is synchronized, so concurrent first calls still create just one object.
		if (instance == null) {
			instance = new BaseMainApp();
		}
		return instance;
	}

    //保存所有Activity,主要用于 退出 操作
    public void addActivity(Activity activity) {

        // The lifecycle callbacks are registered only on this first call, when the list is
        // created; later calls just append.
        if (activityList == null) {
            activityList = new LinkedList<Activity>();
            // Each Activity leaves the list when it is destroyed, so the list keeps no finished one.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {}
                public void onActivityStarted(Activity a) {}
                public void onActivityResumed(Activity a) {}
                public void onActivityPaused(Activity a) {}
                public void onActivityStopped(Activity a) {}
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
                public void onActivityDestroyed(Activity a) {
                    activityList.remove(a);
                }
            });
        }
        activityList.add(activity);
    }

    /**
     * 清空user，重置登录状态，重置购物车数量
     */
    public void resetUserInfo() {
        // Only the login flag, mid, user and cart count are cleared; memberInfo and the
        // per-category cart counts keep their values.
        isLogin = false;
        mid = "";
        user = null;
        this.shopCarNum = 0;
    }

    /**
     * 重置商家登录信息
     */

    public void resetMerInfo() {
        isMerLogin = false;
        cid = "";
        mer_account = "";
    }

    public String getMainHostUrl(Context context) {
        // Loads the URL on first use; if context is null and nothing is cached yet, the result
        // stays null. For example, a resource value "x" is stored and returned as "x/".
        if (!BasicTool.isNotEmpty(mainHostUrl)) {
            initHostUrl(context);
        }
        return mainHostUrl;
    }

    private void initHostUrl(Context context) {
        if (context != null) {
            setMainHostUrl(context);
        }
    }

    private void setMainHostUrl(Context context) {
        mainHostUrl = context.getString(R.string.main_url);

        if (!mainHostUrl.endsWith("/")) {
            mainHostUrl += "/";
        }
    }

    public void exit() {
        if (activityList != null) {
            for (Activity activity : activityList) {
                activity.finish();
            }
        }
    }

	/*重置 单例*/
	public void resetInstance(){
		// Code that still holds the old object keeps its state; only later getInstance calls see a
		// new one.
		if (instance != null){
			instance = null;
		}
	}


}
