package com.fenvero.qq51.main.businesscent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.main.frag.ConsultFrag;

/**
 * 咨询管理
 */
public class SellerConsulationActivity extends FragmentActivity {
    /**
     * This is the only fragment on the screen. It is created in onCreate, or taken back there when
     * the system restored it, so it is set before onResume and onActivityResult run.
     */
    private ConsultFrag allConsult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_seller_consult);
        initView();
    }

    private void initView() {
        initHead();
        initConsultFrag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list every time the screen comes back to the front, so changes made on other
        // screens show up.
        if (allConsult != null) {
            allConsult.initListView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initHead() {
        ImageView titleBack = (ImageView) findViewById(R.id.title_left_back);
        TextView titleContent = (TextView) findViewById(R.id.title_content_text);
        titleContent.setVisibility(View.VISIBLE);
        titleBack.setVisibility(View.VISIBLE);
        titleContent.setText(R.string.consult_manager);
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化咨询列表
     */
    private void initConsultFrag() {
        FragmentManager fm = getSupportFragmentManager();// 获取fragmentmanager
        // On recreation the system has restored the list: reuse it rather than replace it.
        allConsult = (ConsultFrag) fm.findFragmentByTag("allConsult");
        if (allConsult != null) {
            return;
        }
        allConsult = new ConsultFrag(this, 0);
        FragmentTransaction ft = fm.beginTransaction();// 开始一个fragment事务
        // replace drops any fragment already in R.id.consultPager. The tag "allConsult" names this
        // one.
        ft.replace(R.id.consultPager, allConsult, "allConsult");
        ft.commit();// 一定要提交事务
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 200 triggers a reload; the request code is not checked.
        // SellerConsultReplyActivity sets 200 after a reply is saved.
        if (resultCode == 200) {
            allConsult.initListView();
        }
    }
}
