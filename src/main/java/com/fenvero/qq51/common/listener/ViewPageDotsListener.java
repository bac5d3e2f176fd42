/*
 * Drives an auto-scrolling banner. A Timer thread advances curPosition every 3 seconds under a
 * lock on the ViewPager, then posts to a Handler that moves the pager and sets the title on the
 * thread that built the listener. When a page is selected, by the timer or a swipe, onPageSelected
 * records it and swaps the highlighted dot. isRun keeps timeStart from making a second timer and
 * keeps timeStop from cancelling none.
 */
package com.fenvero.qq51.common.listener;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.utils.L;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**ViewPager 指点事件处理程序
 */
public class ViewPageDotsListener implements ViewPager.OnPageChangeListener{
	private Timer timer = null;
	private List<ImageView> dots = null;
	private ViewPager viewPager = null;
	private int curPosition = 0;
	private int oldPosition = 0;
	public boolean isRun = false;
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(curPosition);
			if(titleTV!=null && titles!=null){
				// titles must have at least as many entries as dots, since curPosition cycles over
				// dots.size().
				titleTV.setText(titles.get(curPosition));
			}
			
		};
	};
	private TextView titleTV;
	private List<String> titles;
	
	public ViewPageDotsListener(List<ImageView> dots, ViewPager viewPager, TextView titleTV, List<String> titles){
		this.dots = dots;
		this.viewPager = viewPager;
		this.titles = titles;
		this.titleTV = titleTV;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Written under the timer's lock, so the timer's next step starts from the page chosen here.
		synchronized (viewPager) {
			curPosition = position;
		}
		// oldPosition starts at 0, matching the first dot that ViewPageDataHandler.getDots
		// highlights.
		dots.get(oldPosition).setBackgroundResource(R.drawable.feature_point_img);
		dots.get(position).setBackgroundResource(R.drawable.feature_point_cur_img);
		oldPosition = position;
	}
	
	/**
     * 开始计时器
     */
    public void timeStart(){
		  if(!isRun){
				  isRun = true;
				  timer = new Timer();
				  // The first step comes after 3 s, then one every 3 s. A cancelled Timer cannot
				  // be reused, so each start makes a new one.
				  timer.schedule(new Task(), 3000, 3000);
		  }
    }
    
    /**
     * 停止计时器
     */
    public void timeStop(){
    		if(isRun){
    			timer.cancel();
    			isRun = false;
    			L.i("timeStop");
    		}
    }
    
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            synchronized (viewPager) { 
                curPosition = (curPosition + 1) % dots.size();
                handler.obtainMessage().sendToTarget(); 
            } 
        } 
    }
    
    public class Task extends TimerTask{
		@Override
		public void run() {
			synchronized (viewPager) { 
                // Wraps around: with 4 dots, position 3 goes to 0.
                curPosition = (curPosition + 1) % dots.size();
                handler.obtainMessage().sendToTarget(); 
            } 
		}
    }
}
