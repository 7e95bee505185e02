package com.telnevia.exchange.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnevia.exchange.R;

/**
 * A row of dots, one per page, with the current page's dot in the selected icon. The XML
 * attributes give the count, dot size, spacing and both icons; setCount overrides the count.
 */
public class ImagePagerIndicator extends LinearLayout {
	private int mCount;
	private int mWidth, mHeight, mMargin;
	private int mNormalIcon, mSelectedIcon;
	
	public ImagePagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dp defaults become pixels by density and are truncated: 8 dp at density 2 gives 16
		// px, and the 4 dp margin at density 1.5 gives 6 px.
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImagePagerIndicator);
		mCount = a.getInt(R.styleable.ImagePagerIndicator_count, 0);
		mWidth = a.getDimensionPixelSize(R.styleable.ImagePagerIndicator_width, (int) (8 * density));
		mHeight = a.getDimensionPixelSize(R.styleable.ImagePagerIndicator_height, (int) (8 * density));
		mMargin = a.getDimensionPixelSize(R.styleable.ImagePagerIndicator_margin, (int) (4 * density));
		mNormalIcon = a.getResourceId(R.styleable.ImagePagerIndicator_normal_icon, R.drawable.haochu_s_off);
		mSelectedIcon = a.getResourceId(R.styleable.ImagePagerIndicator_selected_icon, R.drawable.haochu_s_on);
		// Every attribute is read before recycle, because the TypedArray must not be used after
		// it.
		a.recycle();
	}
	
	/**
	 * Only stores the count. The dots change on the next initViews call.
	 */
	public void setCount(int count) {
		mCount = count;
	}
	
	/**
	 * Rebuilds the dots, so calling it again after setCount replaces the old row; the first dot
	 * starts selected.
	 */
	public void initViews() {
		removeAllViews();
		for (int i = 0; i < mCount; i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams params = new LayoutParams(mWidth, mHeight);
			params.setMargins(mMargin, 0, mMargin, 0);
			dot.setLayoutParams(params);
			addView(dot);
		}
		// With a count of 0 there are no dots, so nothing gets selected.
		setCurrentPosition(0);
	}
	
	/**
	 * Walks the actual children, not mCount. A position outside 0 to count-1 leaves every dot in
	 * the normal icon.
	 */
	public void setCurrentPosition(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == position ? mSelectedIcon : mNormalIcon);
		}
	}
}
