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

import com.telnevia.exchange.R;

/**
 * Bottom menu for changing a photo: take one with the camera or pick one from the album. Both
 * choices go to the caller's listener, which tells them apart by the button id.
 */
public class SelectPicPopupWindow extends PopupWindow {

	private Button takePhotoBtn, pickPhotoBtn, cancelBtn;
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout's root params are dropped. The window size is
		// set below instead.
		mMenuView = inflater.inflate(R.layout.photo_action, null);
		takePhotoBtn = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		// Take and pick go to the caller's listener and do not dismiss here. Only cancel and a tap
		// above the menu close it.
		takePhotoBtn.setOnClickListener(itemsOnClick);
		pickPhotoBtn = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		pickPhotoBtn.setOnClickListener(itemsOnClick);
		cancelBtn = (Button) mMenuView.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, so the back key reaches the popup.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// A translucent black background fills the space above the menu.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// Dismiss when the touch is released above the menu
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout inside the content view is the menu's upper edge. y is in
				// the same coordinates.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch on the content is consumed, so nothing passes through to the
				// activity below.
				return true;
			}
		});
	}

}
