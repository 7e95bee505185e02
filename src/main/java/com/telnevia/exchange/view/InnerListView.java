package com.telnevia.exchange.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list inside OuterScrollView. Until the outer view reports its bottom, touches scroll the outer
 * view; after that the list keeps the gesture and scrolls itself. Pulling down at the list's top
 * hands scrolling back to the outer view.
 */
public class InnerListView extends ListView {
	private OuterScrollView parentScrollView;
	/**
	 * Set through setBottomFlag once the outer view reports its bottom. It is cleared by a pull
	 * down at the top.
	 */
	private boolean bottomFlag = false;
	private float mLastY;
	
	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setBottomFlag(boolean flag) {
		bottomFlag = flag;
	}
	
	public void setParentScrollView(OuterScrollView view) {
		parentScrollView = view;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
			// Set on every down, since the outer view clears it when a gesture starts.
			if (parentScrollView != null)
				parentScrollView.requestDisallowInterceptTouchEvent(bottomFlag);
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE && parentScrollView != null) {
			// The list counts as at its top when item 0 is shown uncut. An empty list also counts.
			boolean atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			// A downward pull with the list at its top gives the scroll back to the outer view.
			if (bottomFlag && atTop && ev.getY() > mLastY) {
				bottomFlag = false;
				parentScrollView.requestDisallowInterceptTouchEvent(false);
			}
			// Updated on every move, so the direction compares with the previous event, not with
			// the down.
			mLastY = ev.getY();
		}
		return super.onTouchEvent(ev);
	}
}
