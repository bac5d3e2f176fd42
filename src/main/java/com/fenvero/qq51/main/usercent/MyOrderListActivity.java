/*
 * Shows the order centre as four OrderStatusFrag pages in a ViewPager, kept in step with four
 * radio buttons. onCreate builds the header, then initViewPager creates the four fragments, then
 * the buttons and the pager are wired to each other. Checking a button moves the pager and
 * refreshes that page, and swiping to a page checks its button, which calls onCheckedChanged in
 * turn. onResume flags every page for refresh and then refreshes the page whose button is checked.
 * The four fragment fields must be set by initViewPager before onResume or setNeedRefresh can run.
 */
package com.fenvero.qq51.main.usercent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.CommFragmentPagerAdapter;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.main.frag.OrderStatusFrag;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单中心
 */
public class MyOrderListActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener {
	public static final String TAG = MyOrderListActivity.class.getSimpleName();
	private ViewPager mViewPager;
	private RadioButton rBtnAllList;
	private RadioButton rBtnToPayList;
	private RadioButton rBtnToCommentList;
	private RadioButton rBtnCanceledList;
	private OrderStatusFrag allOrder;
	private OrderStatusFrag toPayOrder;
	private OrderStatusFrag toCommentOrder;
	private OrderStatusFrag canceledOrder;
	/**
	 * Holds the four fragments in page order, so index i is pager position i and the i-th radio
	 * button.
	 */
	private List<Fragment> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_my_order_list);
		initView();
	}

	private void initView() {
		initHeadView();

		rBtnAllList = (RadioButton) findViewById(R.id.rBtnAllList);
		rBtnToPayList = (RadioButton) findViewById(R.id.rBtnToPayList);
		rBtnToCommentList = (RadioButton) findViewById(R.id.rBtnCommentList);
		rBtnCanceledList = (RadioButton) findViewById(R.id.rBtnHasCancelledList);
		mViewPager = (ViewPager) findViewById(R.id.vPagerOrder);
		initViewPager();

		// The first button is checked before any listener is attached, so this does not call
		// onCheckedChanged; the first load comes from onResume instead.
		rBtnAllList.setChecked(true);
        rBtnAllList.setOnCheckedChangeListener(this);
        rBtnToPayList.setOnCheckedChangeListener(this);
        rBtnToCommentList.setOnCheckedChangeListener(this);
        rBtnCanceledList.setOnCheckedChangeListener(this);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Checking a button here calls onCheckedChanged, which sets the pager to the page
                // it is already on and refreshes it; positions outside 0 to 3 change nothing.
                if (position == 0) {
                    rBtnAllList.setChecked(true);
                } else if (position == 1) {
                    rBtnToPayList.setChecked(true);
                } else if (position == 2) {
                    rBtnToCommentList.setChecked(true);
                } else if (position == 3) {
                    rBtnCanceledList.setChecked(true);
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
	}

	private void initHeadView(){
        ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
        TextView contentTV = (TextView) findViewById(R.id.title_content_text);
        ImageView searchBtn = (ImageView)findViewById(R.id.title_right_search);
        backBtn.setVisibility(View.VISIBLE);
        contentTV.setVisibility(View.VISIBLE);
        searchBtn.setVisibility(View.GONE);
        
        contentTV.setText(R.string.order);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
	
	private void initViewPager() {
		list = new ArrayList<Fragment>();
		// On recreation the pager shows the pages the system restored, so they are the ones kept.
		FragmentManager fm = getSupportFragmentManager();
		// Pages 0 to 3 are paired with the status values -1, 0, 3 and 100, the same values
		// setNeedRefresh matches to pick a page.
		allOrder = CommFragmentPagerAdapter.restored(fm, R.id.vPagerOrder, 0, new OrderStatusFrag(this, -1));
		toPayOrder = CommFragmentPagerAdapter.restored(fm, R.id.vPagerOrder, 1, new OrderStatusFrag(this, 0));
		toCommentOrder = CommFragmentPagerAdapter.restored(fm, R.id.vPagerOrder, 2, new OrderStatusFrag(this, 3));
		canceledOrder = CommFragmentPagerAdapter.restored(fm, R.id.vPagerOrder, 3, new OrderStatusFrag(this, 100));
		list.add(allOrder);
		list.add(toPayOrder);
		list.add(toCommentOrder);
		list.add(canceledOrder);

		// The adapter gets the same list, so pager position i shows list.get(i).
		mViewPager.setAdapter(new CommFragmentPagerAdapter(getSupportFragmentManager(), list));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// -2 matches no branch in setNeedRefresh, so all four pages stay flagged, and only the
		// visible one is refreshed at once.
		setNeedRefresh(-2);
        if (rBtnAllList.isChecked()) {
            allOrder.refreshData();
        } else if (rBtnToPayList.isChecked()) {
            toPayOrder.refreshData();
        } else if (rBtnToCommentList.isChecked()) {
            toCommentOrder.refreshData();
        } else if (rBtnCanceledList.isChecked()) {
            canceledOrder.refreshData();
        }
	}
	
	
	/**
	 * Flags all four pages, then clears the flag on the page whose status value equals type; for
	 * example, 3 leaves only toCommentOrder unflagged, and an unmatched value such as -2 leaves
	 * all four flagged.
	 */
	public void setNeedRefresh(int type) {
	    allOrder.setNeedRefresh(true);
        toPayOrder.setNeedRefresh(true);
        toCommentOrder.setNeedRefresh(true);
        canceledOrder.setNeedRefresh(true);
        if (type == -1) {
            allOrder.setNeedRefresh(false);
        } else if (type == 0) {
            toPayOrder.setNeedRefresh(false);
        } else if (type == 3) {
            toCommentOrder.setNeedRefresh(false);
        } else if (type == 100) {
            canceledOrder.setNeedRefresh(false);
        } 
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The arguments are ignored: the buttons are tested in order, so any call goes to the page
        // of whichever button is checked now, and nothing happens if none is.
        if (rBtnAllList.isChecked()) {
            mViewPager.setCurrentItem(0);
            allOrder.refreshData();
        } else if (rBtnToPayList.isChecked()) {
            mViewPager.setCurrentItem(1);
            toPayOrder.refreshData();
        } else if (rBtnToCommentList.isChecked()) {
            mViewPager.setCurrentItem(2);
            toCommentOrder.refreshData();
        } else if (rBtnCanceledList.isChecked()) {
            mViewPager.setCurrentItem(3);
            canceledOrder.refreshData();
        }
        
    }

}
