/*
 * Contract for a pager indicator that binds to a ViewPager, follows its page changes and can pass
 * them on to another listener.
 */
package com.telnevia.exchange.utils;

import android.support.v4.view.ViewPager;

/**
 * 滑动指示器的接口类
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);
	void setViewPager(ViewPager view, int initialPosition);
	void setCurrentItem(int item);
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	void notifyDataSetChanged();
}
