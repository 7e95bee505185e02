package com.telnevia.exchange.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telnevia.exchange.R;

/**
 * Holds the left list and, beside it, the right list (or the view wrapping it). The right part
 * stays hidden until a left row opens it, then slides in from the right edge.
 */
public class AnimationSildingLayout extends LinearLayout {
	private View mRightView;
	private int mPosition = -1;
	private OnSildingFinishListener mListener;
	
	public AnimationSildingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initLayout(ListView left, ListView right) {
		// When the right list sits in its own container, the container slides with it.
		mRightView = right.getParent() == this ? right : (View) right.getParent();
		mRightView.setVisibility(View.GONE);
	}
	
	public void setOnSildingFinishListener(OnSildingFinishListener listener) {
		mListener = listener;
	}
	
	/**
	 * Slides the right part in for the left row at position; the row already shown is not slid
	 * in again.
	 */
	public void startSildingInAnimation(Context context, int position) {
		if (mRightView.getVisibility() == View.VISIBLE && position == mPosition)
			return;
		mPosition = position;
		mRightView.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				if (mListener != null)
					mListener.onSildingFinish();
			}
		});
		mRightView.startAnimation(anim);
	}
	
	public interface OnSildingFinishListener {
		void onSildingFinish();
	}
}
