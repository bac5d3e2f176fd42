/*
 * Pages through the member's requests in four tabs: all, to-accept, accepted and complete. Each
 * tab is a NeedManagerFrag given the type -1, 0, 1 or 2. The radio buttons and the pager mirror
 * each other: checking a button moves the pager and refreshes that page, and swiping to a page
 * checks its button, which runs the same handler. setNeedRefresh passes a true or false flag to
 * each fragment, and onResume marks all four before reloading the visible one.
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
import com.fenvero.qq51.main.frag.NeedManagerFrag;

import java.util.ArrayList;
import java.util.List;

/**
 * 需求管理页
 */
public class MyNeedManagerActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener {

	private RadioButton rBtnAll;
	private RadioButton rBtnToAccept;
	private RadioButton rBtnAccepted;
	private RadioButton rBtnComplete;
	private ViewPager vPagerNeed;

	private NeedManagerFrag allNeedFrag;
	private NeedManagerFrag toAcceptFrag;
	private NeedManagerFrag acceptedFrag;
	private NeedManagerFrag completeFrag;

	private List<Fragment> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_need_manager);
		initView();
	}

	private void initHeadView() {
		TextView contentTV = (TextView) findViewById(R.id.title_content_text);
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		contentTV.setVisibility(View.VISIBLE);
		contentTV.setText(getString(R.string.need_manager_title));
		backBtn.setVisibility(View.VISIBLE);
		// 返回
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initFragment() {
		list = new ArrayList<Fragment>();
		// The second argument is the same type value that setNeedRefresh uses to pick this
		// fragment.
		// On recreation the pager shows the pages the system restored, so they are the ones kept.
		FragmentManager fm = getSupportFragmentManager();
		allNeedFrag = CommFragmentPagerAdapter.restored(fm, R.id.vPagerNeed, 0, new NeedManagerFrag(this, -1));
		toAcceptFrag = CommFragmentPagerAdapter.restored(fm, R.id.vPagerNeed, 1, new NeedManagerFrag(this, 0));
		acceptedFrag = CommFragmentPagerAdapter.restored(fm, R.id.vPagerNeed, 2, new NeedManagerFrag(this, 1));
		completeFrag = CommFragmentPagerAdapter.restored(fm, R.id.vPagerNeed, 3, new NeedManagerFrag(this, 2));
		list.add(allNeedFrag);
		list.add(toAcceptFrag);
		list.add(acceptedFrag);
		list.add(completeFrag);
		// The list order fixes the page positions 0 to 3 that onPageSelected and onCheckedChanged
		// rely on.
		vPagerNeed.setAdapter(new CommFragmentPagerAdapter(getSupportFragmentManager(), list));
	}

	private void initView() {
		initHeadView();
		rBtnAll = (RadioButton) findViewById(R.id.rBtnAll);
		rBtnToAccept = (RadioButton) findViewById(R.id.rBtnToAccept);
		rBtnAccepted = (RadioButton) findViewById(R.id.rBtnAccepted);
		rBtnComplete = (RadioButton) findViewById(R.id.rBtnComplete);
		vPagerNeed = (ViewPager) findViewById(R.id.vPagerNeed);
		initFragment();
		// The button is checked before the listeners are attached, so no refresh runs here; the
		// first load comes from onResume.
		rBtnAll.setChecked(true);
		rBtnAll.setOnCheckedChangeListener(this);
		rBtnToAccept.setOnCheckedChangeListener(this);
		rBtnAccepted.setOnCheckedChangeListener(this);
		rBtnComplete.setOnCheckedChangeListener(this);
		vPagerNeed.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					// setChecked fires onCheckedChanged only when the state changes, so swiping to
					// a new page checks its button and that handler then refreshes the page.
					rBtnAll.setChecked(true);
				} else if (position == 1) {
					rBtnToAccept.setChecked(true);
				} else if (position == 2) {
					rBtnAccepted.setChecked(true);
				} else if (position == 3) {
					rBtnComplete.setChecked(true);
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

	@Override
	protected void onResume() {
		super.onResume();
		// -2 matches none of the types in setNeedRefresh, so all four fragments are marked before
		// the checked one is refreshed.
		setNeedRefresh(-2);
		if (rBtnAll.isChecked()) {
			allNeedFrag.refreshData();
		} else if (rBtnToAccept.isChecked()) {
			toAcceptFrag.refreshData();
		} else if (rBtnAccepted.isChecked()) {
			acceptedFrag.refreshData();
		} else if (rBtnComplete.isChecked()) {
			completeFrag.refreshData();
		}
	}

	/**
	 * Passes true to all four fragments, then false to the one whose type matches. For example,
	 * setNeedRefresh(1) leaves only acceptedFrag at false, while any other value, such as -2,
	 * leaves all four at true.
	 */
	public void setNeedRefresh(int type) {
		allNeedFrag.setNeedRefresh(true);
		toAcceptFrag.setNeedRefresh(true);
		acceptedFrag.setNeedRefresh(true);
		completeFrag.setNeedRefresh(true);
		if (type == -1) {
			allNeedFrag.setNeedRefresh(false);
		} else if (type == 0) {
			toAcceptFrag.setNeedRefresh(false);
		} else if (type == 1) {
			acceptedFrag.setNeedRefresh(false);
		} else if (type == 2) {
			completeFrag.setNeedRefresh(false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The arguments are ignored. The handler acts on whichever button is checked at that
		// moment, so it also runs when a button is unchecked.
		if (rBtnAll.isChecked()) {
			vPagerNeed.setCurrentItem(0);
			allNeedFrag.refreshData();
		} else if (rBtnToAccept.isChecked()) {
			vPagerNeed.setCurrentItem(1);
			toAcceptFrag.refreshData();
		} else if (rBtnAccepted.isChecked()) {
			vPagerNeed.setCurrentItem(2);
			acceptedFrag.refreshData();
		} else if (rBtnComplete.isChecked()) {
			vPagerNeed.setCurrentItem(3);
			completeFrag.refreshData();
		}
	}
}
