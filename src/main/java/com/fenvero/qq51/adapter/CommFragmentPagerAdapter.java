/*
 * Pager adapter that serves a fixed list of ready-made fragments, one per page, with positions
 * used as the list indexes.
 */
package com.fenvero.qq51.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每页一个 Fragment 的 ViewPager 适配器
 */
public class CommFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public CommFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	/**
	 * The fragment the system restored for the pager's page when the screen is recreated, found by
	 * the tag FragmentPagerAdapter gave it, which the pager shows instead of getItem's; else made.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T restored(FragmentManager fm, int pagerId, int position, T made) {
		// Example: pager id 7 and position 1 give the tag android:switcher:7:1; a hit is cast to
		// the caller's type unchecked, so a different fragment class there fails where the result
		// is used.
		Fragment fragment = fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
		return fragment != null ? (T) fragment : made;
	}

	@Override
	public Fragment getItem(int position) {
		// An index beyond the list size throws, so getCount must match the list.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不 detach：各页的视图与 ViewPager 同生命周期
	}
}
