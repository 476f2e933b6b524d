/*
 * Extends ViewPager to move forward one page every interval milliseconds on the main thread,
 * wrapping to the first page when cycling is on. A single Runnable reposts itself through a
 * main-looper Handler. startAutoScroll schedules it, while touches and detaching from the window
 * cancel it. The constructor swaps in a Scroller that stretches page animations by scrollFactor.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to the next page by itself every interval.
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 1500;
	private boolean isCycle = true;
	private boolean stopScrollWhenTouch = true;
	private boolean isAutoScroll = false;
	private boolean stopByTouch = false;
	private double scrollFactor = 1.0;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable scrollOnce = new Runnable() {
		@Override
		public void run() {
			// With no adapter or only one page nothing moves, but the timer keeps running, so
			// pages added later start scrolling on their own. On the last page with cycling off it
			// returns without reposting, which ends automatic scrolling until startAutoScroll is
			// called again.
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				int next = getCurrentItem() + 1;
				if (next >= getAdapter().getCount()) {
					if (!isCycle) {
						return;
					}
					next = 0;
				}
				setCurrentItem(next, true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads ViewPager's private mScroller and sInterpolator fields by reflection; if either
		// cannot be found, the default scroller stays and scrollFactor has no effect.
		try {
			// 替换滚动器，翻页动画时长乘以 scrollFactor
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			field.set(this, new Scroller(context, (Interpolator) interpolator.get(null)) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					// A factor of 2.0 turns a 250 ms page change into 500 ms. The factor is read
					// on every scroll, so setScrollDurationFactor applies from the next page
					// change.
					super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
				}
			});
		} catch (ReflectiveOperationException e) {
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setScrollDurationFactor(double factor) {
		this.scrollFactor = factor;
	}

	public void setStopScrollWhenTouch(boolean stop) {
		this.stopScrollWhenTouch = stop;
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing pending runs first keeps repeated calls from stacking several timers.
		handler.removeCallbacks(scrollOnce);
		handler.postDelayed(scrollOnce, interval);
	}

	private void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollOnce);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			// A press stops the timer and records that the touch stopped it. Only the matching
			// release restarts it, so a pager that was not auto-scrolling when pressed stays
			// stopped.
			if (ev.getAction() == MotionEvent.ACTION_DOWN && isAutoScroll) {
				stopByTouch = true;
				stopAutoScroll();
			} else if (ev.getAction() == MotionEvent.ACTION_UP && stopByTouch) {
				stopByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending runs are dropped so the handler stops paging a detached view.
		handler.removeCallbacks(scrollOnce);
		super.onDetachedFromWindow();
	}
}
