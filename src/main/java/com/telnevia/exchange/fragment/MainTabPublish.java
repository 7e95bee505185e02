/*
 * Shows the publish tab: once the host activity exists it fills the shared title bar, turns its
 * confirm button into a link to the user's own transfers, and builds the card carousel through
 * FlipperManager. The transfers link checks the login state first. Tapping the refresh layout
 * rebuilds the carousel with a new FlipperManager over the same root view, so a refresh starts
 * from a fresh manager rather than reusing one.
 */
package com.telnevia.exchange.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.activity.UserCenterGoods;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.utils.FlipperManager;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.wxapi.WXEntryActivity;

public class MainTabPublish extends Fragment {
	
	/**
	 * 以下覆盖部分fragment方法（生命周期函数）
	 */
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Runs against getView(), which onCreateView has set by this point; initView needs the
		// inflated layout to find the title bar and refresh views.
		initView(getView());// 初始化控件
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_publish, container, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
    
    /*
	 * 初始化控件
	 */
	private void initView(View view) {
		TextView titleView = (TextView) view.findViewById(R.id.title_bar_title);
		titleView.setText("发布转让");
		titleView.setTextSize(17.0f);
		TextView confirmView = (TextView) view.findViewById(R.id.title_bar_confirm);
		confirmView.setVisibility(View.VISIBLE);
		confirmView.setText("我的转让");
		confirmView.setTextSize(13.0f);
		confirmView.setTextColor(0xfffe0050);
		// Clears any icon the shared title bar layout puts on the confirm button, so only the text
		// shows.
		confirmView.setCompoundDrawables(null, null, null, null);
		confirmView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 登陆成功之后才可以查看个人转让
				if (!GlobalHelper.isLoginedUserInfo(getActivity())) {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
					// Without a login, open WXEntryActivity with USER_LOGIN and return, so
					// UserCenterGoods is never opened for a guest.
					GlobalHelper.skipIntoActivity(getActivity(), WXEntryActivity.class, IntentActionInfo.USER_LOGIN);
					return;
				}
				// 查看我的转让
				GlobalHelper.skipIntoActivity(getActivity(), UserCenterGoods.class, IntentActionInfo.ACTIONINFO_GOODS);
			}
		});
		// 刷新卡券
		RelativeLayout mRelativeLayout = (RelativeLayout) view.findViewById(R.id.publish_fresh_layout_id);
		mRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Uses getView() rather than the captured view; both point to the fragment's root
                // while it is attached.
                setupFlipperView(getView());
			}
		});
		setupFlipperView(view);
	}
	
	/*
	 * 配置应用卡券轮播部件
	 */
	private void setupFlipperView(View view) {
		// A new manager is built on every call and not kept in a field, so nothing from an earlier
		// carousel setup is reused.
		FlipperManager mFlipperManager = new FlipperManager(getActivity(), view);
		mFlipperManager.setupFlipperItem();
	}
	
}
