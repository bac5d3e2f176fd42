/*
 * Shows five order lists in a swipeable ViewPager and keeps a row of five radio buttons in step
 * with it, so choosing a button turns to its page and swiping checks its button. Page positions 0
 * to 4 each hold an OrderManageFrag built with position plus one, and the buttons map to the same
 * positions in the order all, submitted, accepted, confirmed, done. Both views must be found in
 * initView before initViewPager attaches the adapter and page listener, because both listeners
 * reach the button and pager fields. The back arrow finishes the activity.
 */
package com.fenvero.qq51.main.businesscent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.CommFragmentPagerAdapter;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.main.frag.OrderManageFrag;

import java.util.ArrayList;
import java.util.List;

public class OrderManageActivity extends FragmentActivity implements View.OnClickListener, RadioButton.OnCheckedChangeListener{
    public static final String TAG = OrderManageActivity.class.getSimpleName();
    private RadioButton rBtnAll;
    private RadioButton rBtnSubmitted;
    private RadioButton rBtnAccepted;
    private RadioButton rBtnConfirmed;
    private RadioButton rBtnDone;
    private ViewPager mViewPager;
    /**
     * Fragments backing the pager, indexed by page position; filled once in initViewPager.
     */
    private List<Fragment> listFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.business_orders_manage);
        initView();
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
        TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
        tvTitle.setText(getString(R.string.busi_manage));
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);

        mViewPager = (ViewPager) findViewById(R.id.order_viewpager);
        rBtnAll = (RadioButton) findViewById(R.id.rBtnOrderAll);
        rBtnSubmitted = (RadioButton) findViewById(R.id.rBtnOrderSubmit);
        rBtnAccepted = (RadioButton) findViewById(R.id.rBtnOrderAccepted);
        rBtnConfirmed = (RadioButton) findViewById(R.id.rBtnOrderConfirm);
        rBtnDone = (RadioButton) findViewById(R.id.rBtnOrderDone);

        // All five buttons share one listener, which reads their checked states rather than which
        // button fired.
        ivBack.setOnClickListener(this);
        rBtnAll.setOnCheckedChangeListener(this);
        rBtnSubmitted.setOnCheckedChangeListener(this);
        rBtnAccepted.setOnCheckedChangeListener(this);
        rBtnConfirmed.setOnCheckedChangeListener(this);
        rBtnDone.setOnCheckedChangeListener(this);
        initViewPager();
        // Starts on the all-orders page.
        mViewPager.setCurrentItem(0);
    }

    private void initViewPager() {
        // Page p gets OrderManageFrag(p + 1); for example page 2, reached by the accepted button,
        // holds OrderManageFrag(3).
        listFrag = new ArrayList<Fragment>();
        listFrag.add(new OrderManageFrag(1));
        listFrag.add(new OrderManageFrag(2));
        listFrag.add(new OrderManageFrag(3));
        listFrag.add(new OrderManageFrag(4));
        listFrag.add(new OrderManageFrag(5));
        mViewPager.setAdapter(new CommFragmentPagerAdapter(getSupportFragmentManager(), listFrag));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    rBtnAll.setChecked(true);
                } else if (position == 1) {
                    rBtnSubmitted.setChecked(true);
                } else if (position == 2) {
                    rBtnAccepted.setChecked(true);
                } else if (position == 3) {
                    rBtnConfirmed.setChecked(true);
                } else if (position == 4) {
                    rBtnDone.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (rBtnAll.isChecked()) {
            mViewPager.setCurrentItem(0);
        } else if (rBtnSubmitted.isChecked()) {
            mViewPager.setCurrentItem(1);
        } else if (rBtnAccepted.isChecked()) {
            mViewPager.setCurrentItem(2);
        } else if (rBtnConfirmed.isChecked()) {
            mViewPager.setCurrentItem(3);
        } else if (rBtnDone.isChecked()) {
            mViewPager.setCurrentItem(4);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
