/*
 * Vertical layout that watches the touches passing to its Pullable child without consuming them. A
 * drag that starts where the child allows it picks a direction and shows the head or foot tip,
 * with text saying whether the trigger distance has been reached. A release past that distance
 * marks the layout busy and calls the listener. While it is busy, every touch goes straight to the
 * children until refreshFinish or loadmoreFinish clears the flag and hides the tips.
 */
package com.fenvero.qq51.common.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局：包住一个 Pullable 控件，在其顶部下拉松手后回调 onRefresh，
 * 在其底部上拉松手后回调 onLoadMore，请求结束后由 refreshFinish / loadmoreFinish 收起
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/** 拉过这个距离（dp）松手才触发 */
	private static final int TRIGGER_DP = 60;

	private OnRefreshListener listener;
	/**
	 * False until setOnRefreshListener passes true, so a layout with no listener set behaves as a
	 * plain LinearLayout.
	 */
	private boolean enabled;
	private TextView headView;
	private TextView footView;
	private Pullable pullable;
	private float downY;
	/** 1 下拉中，-1 上拉中，0 未拉动 */
	private int pulling;
	/**
	 * Set from the release until the finish call; it stops a second refresh or load from starting
	 * in the meantime.
	 */
	private boolean busy;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headView = makeTip(context);
		footView = makeTip(context);
	}

	private TextView makeTip(Context context) {
		TextView tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		tip.setPadding(0, 20, 0, 20);
		tip.setVisibility(GONE);
		return tip;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several children are Pullable, the last one is used.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				pullable = (Pullable) getChildAt(i);
			}
		}
		// The head tip goes in front of the children and the foot tip after them, both hidden
		// until a pull.
		addView(headView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param enabled 是否响应拉动
	 */
	public void setOnRefreshListener(OnRefreshListener listener, boolean enabled) {
		this.listener = listener;
		this.enabled = enabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!enabled || listener == null || pullable == null || busy) {
			return super.dispatchTouchEvent(ev);
		}
		// Example: density 2 gives a trigger of 120 px.
		float trigger = TRIGGER_DP * getResources().getDisplayMetrics().density;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// The direction is fixed on the first move that goes a way the child can be pulled;
			// the distance always counts from the down point.
			if (pulling == 0 && dy > 0 && pullable.canPullDown()) {
				pulling = 1;
			} else if (pulling == 0 && dy < 0 && pullable.canPullUp()) {
				pulling = -1;
			}
			if (pulling == 1) {
				showTip(headView, dy >= trigger ? "释放立即刷新" : "下拉刷新");
			} else if (pulling == -1) {
				showTip(footView, -dy >= trigger ? "释放立即加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
			float moved = ev.getY() - downY;
			if (pulling == 1 && moved >= trigger) {
				busy = true;
				showTip(headView, "正在刷新…");
				listener.onRefresh(this);
			} else if (pulling == -1 && -moved >= trigger) {
				busy = true;
				showTip(footView, "正在加载…");
				listener.onLoadMore(this);
			} else {
				// Released short of the trigger, or with no direction fixed: the tips just hide.
				hideTips();
			}
			pulling = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			pulling = 0;
			hideTips();
			break;
		default:
			break;
		}
		// Every event still reaches the child, so the list keeps scrolling during a pull.
		return super.dispatchTouchEvent(ev);
	}

	private void showTip(TextView tip, String text) {
		tip.setText(text);
		tip.setVisibility(VISIBLE);
	}

	private void hideTips() {
		headView.setVisibility(GONE);
		footView.setVisibility(GONE);
	}

	/**
	 * 刷新结束
	 * @param refreshResult 0 为成功
	 */
	public void refreshFinish(int refreshResult) {
		busy = false;
		hideTips();
	}

	/**
	 * 加载结束
	 * @param refreshResult 0 为成功
	 */
	public void loadmoreFinish(int refreshResult) {
		busy = false;
		hideTips();
	}
}
