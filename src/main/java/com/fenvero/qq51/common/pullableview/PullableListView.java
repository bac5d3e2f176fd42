/*
 * List view that tells PullToRefreshLayout whether a pull down or up may start: the matching flag
 * must be on and the list must sit at that edge.
 */
package com.fenvero.qq51.common.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView：开关允许且列表已到顶（底）时才可拉动
 */
public class PullableListView extends ListView implements Pullable {

	private boolean pullDown = true;
	private boolean pullUp = true;

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		if (!pullDown) {
			return false;
		}
		// An empty list, or one not yet laid out, counts as being at both edges, so either
		// direction may start.
		return getCount() == 0 || getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		if (!pullUp) {
			return false;
		}
		// The last row must be visible, with its bottom inside the view's height.
		return getCount() == 0 || getChildCount() == 0
				|| (getLastVisiblePosition() == getCount() - 1
						&& getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight());
	}

	@Override
	public void setPullDown(boolean flag) {
		pullDown = flag;
	}

	@Override
	public void setPullUp(boolean flag) {
		pullUp = flag;
	}
}
