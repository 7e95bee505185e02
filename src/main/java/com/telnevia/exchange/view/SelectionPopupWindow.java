/*
 * Builds a full-width, bottom-anchored share popup from the share_activity layout, with its title
 * bar hidden. All four share views forward to the caller's single listener, which tells them apart
 * by view id. The cancel button and a touch released above the share_pop_layout panel both dismiss
 * the window.
 */
package com.telnevia.exchange.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnevia.exchange.R;

public class SelectionPopupWindow extends PopupWindow {

	private Button cancelBtn;
	private View mMenuView;
	private TextView qqView,  wxView, lineView, wbView;

	public SelectionPopupWindow(Activity context,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null root means the layout's own root LayoutParams are dropped, which is why the
		// window's width and height are set explicitly below.
		mMenuView = inflater.inflate(R.layout.share_activity, null);
		View titleBarView = mMenuView.findViewById(R.id.title_bar_layout_id);
		titleBarView.setVisibility(View.GONE);

		qqView = (TextView) mMenuView.findViewById(R.id.share_qq_icon);
		qqView.setOnClickListener(itemsOnClick);

		wxView = (TextView) mMenuView.findViewById(R.id.share_weixin_icon);
		wxView.setOnClickListener(itemsOnClick);
		
		lineView = (TextView) mMenuView.findViewById(R.id.share_friends_icon);
		lineView.setOnClickListener(itemsOnClick);
		
		wbView = (TextView) mMenuView.findViewById(R.id.share_weibo_icon);
		wbView.setOnClickListener(itemsOnClick);

		cancelBtn = (Button) mMenuView.findViewById(R.id.share_cancel_id);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// Dismiss when the touch is released above the popup content
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top edge marks where the dimmed area ends: with a top of 600, a
				// release at y 400 dismisses and one at y 700 does not.
				int height = mMenuView.findViewById(R.id.share_pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}				
				// Returning true for every event, ACTION_DOWN included, keeps this view receiving
				// the rest of the gesture, so the ACTION_UP check is reached.
				return true;
			}
		});
	}

}
