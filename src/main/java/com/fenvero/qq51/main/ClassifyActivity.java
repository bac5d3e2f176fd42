/*
 * Shows the service list on a screen of its own. onCreate sets the layout and adds one ServeFrag
 * to the frameClassify container, handing it a "from" argument; a fragment already restored under
 * the same tag is reused instead of a new one being added.
 */
package com.fenvero.qq51.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.main.frag.ServeFrag;

/**
 * Description:服务一级分类详情列表
 */
public class ClassifyActivity extends FragmentActivity {
    private static final String TAG = ClassifyActivity.class.getSimpleName();

    /**
     * Sent to ServeFrag under the "from" key; MainActivity sends "home" under the same key when it
     * builds its tabs.
     */
    private String from = "activity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_server_classify);
        initView();
    }

    private void initView() {
        showFragment();
    }

    private void showFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // On recreation the system has restored the fragment: keep it rather than add a second.
        if (fm.findFragmentByTag(TAG) != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ServeFrag serveFrag = new ServeFrag();
        Bundle bundle = new Bundle();
        bundle.putString("from",from);
        serveFrag.setArguments(bundle);
        ft.add(R.id.frameClassify, serveFrag, TAG);
        ft.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
