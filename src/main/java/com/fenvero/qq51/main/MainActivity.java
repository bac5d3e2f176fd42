/*
 * Hosts the five bottom tabs and signs in a saved user at start. Each RadioGroup change goes
 * through setTabSelected to setFragByTag, which hides the fragment kept in cacheFrag and either
 * shows that tab's kept instance or creates it, stores it in its field and adds it under its tag.
 * The login request runs only when an account and password are stored, and its success sets the
 * member id before the member details are fetched into the shared user object. Back returns to the
 * home tab before leaving, and banner images open a service detail screen or an outside viewer.
 */
package com.fenvero.qq51.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.bean.User;
import com.fenvero.qq51.bean.UserOrderMap;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.frag.HomeFrag;
import com.fenvero.qq51.main.frag.NeedFrag;
import com.fenvero.qq51.main.frag.SellerFrag;
import com.fenvero.qq51.main.frag.ServeFrag;
import com.fenvero.qq51.main.frag.UserFrag;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.T;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    private FragmentManager fragmentManager = null;
    private RadioGroup tabGroup;

    private HomeFrag homeFrag = null;
    private ServeFrag serveFrag = null;
    private NeedFrag needFrag = null;
    private UserFrag userFrag = null;
    private SellerFrag sellerFrag = null;

    /**
     * The fragment currently shown; setFragByTag hides it before showing the next one and then
     * replaces it.
     */
    public Fragment cacheFrag = null;

    /**
     * Login type sent with the login request; it is set to "1" before the request, and the
     * response is acted on only while it is still "1".
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        initView();

        fragmentInit();
        initLoginUser();

    }

    private void initView() {
    }

    private void fragmentInit() {
        tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setTabSelected(checkedId);
            }
        });

        fragmentManager = getSupportFragmentManager();
        // On recreation the system has restored the tab fragments already added, all shown: take
        // them back by tag and hide them, so that only the tab checked below or restored shows.
        homeFrag = (HomeFrag) fragmentManager.findFragmentByTag("HOME");
        serveFrag = (ServeFrag) fragmentManager.findFragmentByTag("SERVE");
        needFrag = (NeedFrag) fragmentManager.findFragmentByTag("NEED");
        userFrag = (UserFrag) fragmentManager.findFragmentByTag("USER");
        sellerFrag = (SellerFrag) fragmentManager.findFragmentByTag("BUSINESS");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (Fragment fragment : new Fragment[] {homeFrag, serveFrag, needFrag, userFrag, sellerFrag}) {
            if (fragment != null) {
                ft.hide(fragment);
            }
        }
        ft.commit();
        // On a fresh start this check fires the listener set above, so the home fragment is
        // created through setTabSelected.
        tabGroup.check(R.id.tab_home);
    }

    /**
     * Clears the kept need fragment, so the next selection of the need tab builds a new NeedFrag
     * and adds it instead of showing the kept one.
     */
    public void setNeedFragNull() {
        this.needFrag = null;
    }

    /**
     * 取出本地登录用户信息
     */
    private void initLoginUser() {
        // Credentials come from the private "LOGIN" preferences; when either is empty no login
        // request is made.
        SharedPreferences sp = getSharedPreferences("LOGIN", MODE_PRIVATE);
        String userName = sp.getString("account", "");
        String password = sp.getString("pwd", "");
        if (!userName.equals("") && !password.equals("")) {
            type = "1";
            httpGetUserInfo(userName, password);
        }
    }

    /**
     * 返回用户详情
     */
    private void httpGetUserDetail() {
        RequestParams params = new RequestParams();
        // The member id is part of the URL; this method is called only from the login callback,
        // after mid is set there.
        String relativeUrl = "member/1234/getMemberInfo/" + BaseMainApp.getInstance().mid;
        ConnectUtil.postRequest(this, relativeUrl, params, new AsyncCallBack(MainActivity.this) {
            @Override
            protected void resultCallBack(JSONObject result) {
                super.resultCallBack(result);
                try {
                    JSONObject object = result.getJSONObject("data");
                    // On state "0" baseMemberInfo is parsed with Gson into a User, and orderMap
                    // into a UserOrderMap attached to it; mid and isLogin are written again from
                    // this response. Any other state shows the server's msg.
                    if (object.getString("state").equals("0")) {
                        JSONObject memberInfo = object.getJSONObject("baseMemberInfo");
                        String jsonStr = memberInfo.toString();
                        BaseMainApp.getInstance().mid = memberInfo.getString("mid");
                        BaseMainApp.getInstance().isLogin = true;
                        BaseMainApp.getInstance().user = new Gson().fromJson(jsonStr, User.class);
                        UserOrderMap orderMap = new Gson().fromJson(object.getJSONObject("orderMap").toString(), UserOrderMap.class);
                        BaseMainApp.getInstance().user.setOrderMap(orderMap);

                    } else {
                        T.showShort(MainActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void httpGetUserInfo(String userName, String password) {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            // Account, password and type go in one JSON object sent as the "param" request
            // parameter.
            object.put("account", userName);
            object.put("password", password);
            object.put("type", type);
            params.put("param", object);
            String relativeUrl = "member/1234/login";
            ConnectUtil.postRequest(this, relativeUrl, params, new AsyncCallBack(MainActivity.this) {
                @Override
                protected void resultCallBack(JSONObject result) {
                    super.resultCallBack(result);
                    try {
                        JSONObject object = result.getJSONObject("data");
                        // A non-zero state is ignored without a message; only state "0" with type
                        // "1" stores mid, marks the user logged in and chains to
                        // httpGetUserDetail.
                        if (object.getString("state").equals("0")) {
                            JSONObject memberInfo = object.getJSONObject("memberInfo");
                            if ("1".equals(MainActivity.this.type)) {
                                BaseMainApp.getInstance().mid = memberInfo.getString("mid");
                                BaseMainApp.getInstance().isLogin = true;
                                httpGetUserDetail();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    private void setTabSelected(int checkedId) {
        // Maps each tab button to the index setFragByTag uses to build its fragment and to the tag
        // it is added under; fragmentInit looks up the same tags.
        switch (checkedId) {
            case R.id.tab_home:
                //首页
                setFragByTag(1, homeFrag, "HOME");
                break;
            case R.id.tab_serve:
                //服务
                setFragByTag(2, serveFrag, "SERVE");
                break;
            case R.id.tab_need:
                //需求
                setFragByTag(3, needFrag, "NEED");
                break;
            case R.id.tab_user:
                //我
                setFragByTag(4, userFrag, "USER");
                break;
            case R.id.tab_business:
                //企业
                setFragByTag(5, sellerFrag, "BUSINESS");
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 首页内容显示
     */
    public void setFragByTag(int tag, Fragment fragment, String fragtag) {
        // Hiding the old fragment and showing or adding the new one go into one transaction.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (cacheFrag != null) {
            ft.hide(cacheFrag);
        }
        // A null fragment means the tab was never opened or its field was cleared; the new
        // instance is stored in its field so later selections only show it, and every new one gets
        // a "from" of "home".
        if (fragment == null) {
            Bundle args = new Bundle();
            args.putString("from", "home");
            if (tag == 1) {
                fragment = new HomeFrag();
                homeFrag = (HomeFrag) fragment;
            } else if (tag == 2) {
                fragment = new ServeFrag();
                serveFrag = (ServeFrag) fragment;
            } else if (tag == 3) {
                fragment = new NeedFrag(1);
                needFrag = (NeedFrag) fragment;
            } else if (tag == 4) {
                fragment = new UserFrag();
                userFrag = (UserFrag) fragment;
            } else if (tag == 5) {
                fragment = new SellerFrag();
                sellerFrag = (SellerFrag) fragment;
            }

            // NeedFrag keeps its mode in the arguments it already has.
            if (fragment.getArguments() != null) {
                // putAll runs after putString, so a "from" already in the fragment's own arguments
                // wins over "home".
                args.putAll(fragment.getArguments());
            }
            fragment.setArguments(args);

            ft.add(R.id.home_frame_content, fragment, fragtag);
        } else {
            ft.show(fragment);
        }
        // Remember the shown fragment so the next switch hides it.
        cacheFrag = fragment;
        ft.commit();
    }


    public void showT(String msg) {
        T.showShort(getApplicationContext(), msg);
    }

    public void setBannerClickListeners(List<View> list) {
        int len = list.size();
        for (int i = 0; i < len; i++) {
            View v = list.get(i);
            ImageView imageView = (ImageView) v.findViewById(R.id.item_viewpager_image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link comes from the view's tag; an empty one opens nothing.
                    String url = (String) v.getTag();
                    if (!url.equals("")) {
                        //站内链接：解析serverId打开服务详情，否则用浏览器打开
                        if (url.indexOf("service-market.example") > 0) {
                            String serverId = "";
                            if (!url.equals("") && url.indexOf("&serverId=") != -1) {
                                int beginIndex = url.indexOf("&serverId=") + 1;
                                serverId = url.substring(beginIndex);

                                int endIndex = serverId.indexOf("&");
                                // With no later parameter the id runs to the end of the link, so
                                // "...&serverId=7" gives "7".
                                if (endIndex == -1) {
                                    if (serverId.indexOf("=") != -1 && serverId.length() > serverId.indexOf("=") + 1) {
                                        serverId = serverId.substring(serverId.indexOf("=") + 1);
                                    }
                                } else {
                                    serverId = serverId.substring(0, endIndex);
                                    if (serverId.indexOf("=") != -1 && serverId.length() > serverId.indexOf("=") + 1) {
                                        serverId = serverId.substring(serverId.indexOf("=") + 1, endIndex);
                                    }
                                }
                            }
                            // Only a non-empty id opens ServiceDetailActivity; a marked link
                            // without a serverId parameter does nothing.
                            if (!serverId.equals("")) {
                                Intent intent = new Intent(MainActivity.this, ServiceDetailActivity.class);
                                intent.putExtra("serverId", serverId);
                                startActivity(intent);
                            }

                        } else {
                            // Other links go to whatever app handles ACTION_VIEW for the URI; when none
                            // does, nothing opens.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // Back on any other tab switches to home through the tab listener instead of leaving; on
        // the home tab it falls back to the default back handling.
        if (!homeFrag.isVisible()) {
            tabGroup.check(R.id.tab_home);
        } else {
            super.onBackPressed();
        }
    }


}
