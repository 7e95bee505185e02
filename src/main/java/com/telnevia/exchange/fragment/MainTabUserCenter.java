/*
 * Builds the "me" tab: every row of the user center layout routes its click to one onClick, which
 * opens settings for anyone but requires a login for all other rows, sending guests to
 * WXEntryActivity for a result instead. After login the row id picks the target activity and the
 * IntentActionInfo action it is opened with. updateUserName shows the stored screen name or a
 * not-logged-in label with an icon. onResume asks the host activity, through UpdateListener, to
 * refresh its list, so the host is expected to implement that interface.
 */
package com.telnevia.exchange.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.constant.ReturnCode4Refresh;
import com.telnevia.exchange.activity.UserCenterAccount;
import com.telnevia.exchange.activity.UserCenterAddress;
import com.telnevia.exchange.activity.UserCenterFavorite;
import com.telnevia.exchange.activity.UserCenterGoods;
import com.telnevia.exchange.activity.UserCenterInfo;
import com.telnevia.exchange.activity.UserCenterSet;
import com.telnevia.exchange.entity.LocalUserInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.wxapi.WXEntryActivity;

public class MainTabUserCenter extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_usercenter, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// 初始化控件
		initViews();
		// initViews runs before super, using the view returned by onCreateView; every lookup goes
		// through getView(), which is null before that.
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews() {
		// title
		((TextView) getView().findViewById(R.id.title_bar_title)).setText("我");
		// user info bar
		View view = getView().findViewById(R.id.usercenter_linearlayout_title);
		// All rows share this fragment as their listener; onClick tells them apart by view id.
		view.setOnClickListener(this);
		// account
		View accountView = getView().findViewById(R.id.usercenter_linearlayout_account);
		accountView.setOnClickListener(this);
		// favorite
		View favoriteView = getView().findViewById(R.id.usercenter_linearlayout_favorite);
		favoriteView.setOnClickListener(this);
		// goods
		View goodsView = getView().findViewById(R.id.usercenter_linearlayout_goods);
		goodsView.setOnClickListener(this);
		View goodsTransferOutView = getView().findViewById(R.id.usercenter_linearlayout_goods_out);
		goodsTransferOutView.setOnClickListener(this);
		View goodsTransferInView = getView().findViewById(R.id.usercenter_linearlayout_goods_in);
		goodsTransferInView.setOnClickListener(this);
		// comments
		View commentsView = getView().findViewById(R.id.usercenter_linearlayout_comments);
		commentsView.setOnClickListener(this);
		// address
		View addressView = getView().findViewById(R.id.usercenter_linearlayout_address);
		addressView.setOnClickListener(this);
		// set
		View setView = getView().findViewById(R.id.usercenter_linearlayout_set);
		setView.setOnClickListener(this);
		// user name
		updateUserName();
	}
	
	@Override
	public void onClick(View v) {
		// 用户选择设置，则不检查登陆
		if (v.getId() == R.id.usercenter_linearlayout_set) {
			// Settings and the login redirect are the only launches here that expect a result,
			// both with USERINFO2UPATE.
			GlobalHelper.skipIntoActivityWithResult(
					getActivity(), UserCenterSet.class, ReturnCode4Refresh.USERINFO2UPATE);
			return;
		}
		// 切换fragment到相应地activity
		// 登陆成功之后才可以查看个人账户
		if (!GlobalHelper.isLoginedUserInfo(getActivity())) {
			// Every row other than settings reaches this check first, so a guest tapping any of
			// them only gets the toast and the login screen.
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
			GlobalHelper.skipIntoActivityWithResult(
					getActivity(), WXEntryActivity.class, ReturnCode4Refresh.USERINFO2UPATE);
			return;
		}
		// 点击获取的item
		switch(v.getId()) {
		// userinfo
		case R.id.usercenter_linearlayout_title:
			GlobalHelper.skipIntoActivity(getActivity(), UserCenterInfo.class, IntentActionInfo.ACTIONINFO_NONE);
			break;
		// account 
		case R.id.usercenter_linearlayout_account:
			GlobalHelper.skipIntoActivity(getActivity(), UserCenterAccount.class, IntentActionInfo.ACTIONINFO_NONE);
			break;
		// goods
		case R.id.usercenter_linearlayout_goods:
			// The three goods rows open the same UserCenterGoods screen and differ only in the
			// action code; for example, the transfer-out row passes ACTIONINFO_GOODS_OUT.
			GlobalHelper.skipIntoActivity(getActivity(), UserCenterGoods.class, IntentActionInfo.ACTIONINFO_GOODS);
			break;
		// transfer out
		case R.id.usercenter_linearlayout_goods_out:
			GlobalHelper.skipIntoActivity(getActivity(), UserCenterGoods.class, IntentActionInfo.ACTIONINFO_GOODS_OUT);
			break;
		// transfer in
		case R.id.usercenter_linearlayout_goods_in:
			GlobalHelper.skipIntoActivity(getActivity(), UserCenterGoods.class, IntentActionInfo.ACTIONINFO_GOODS_IN);
			break;
		// favorite
		case R.id.usercenter_linearlayout_favorite:
			GlobalHelper.skipIntoActivity(getActivity(), UserCenterFavorite.class, IntentActionInfo.ACTIONINFO_NONE);
			break;
		// address
		case R.id.usercenter_linearlayout_address:
			GlobalHelper.skipIntoActivity(getActivity(), UserCenterAddress.class, IntentActionInfo.ACTIONINFO_NONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * fragment中activity监听接口
	 */
	
	// 更新数据请求，让rootFragment更新主界面
	public interface UpdateListener {
		/**
		 * Implemented by the host activity; onResume calls it with index 0.
		 */
		public void updateListView(int index);
	}
	/**
	 * Set in onAttach from the host activity; it stays null if the host does not implement
	 * UpdateListener.
	 */
	private UpdateListener updateListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without UpdateListener lands in the catch, which only prints the trace.
			updateListener = (UpdateListener)activity;
		} catch(ClassCastException e) {
		    e.printStackTrace();
		}
	}
	
	public void updateUserName() {
		
		// Public and reads getView(), so callers must wait until the view exists, as initViews
		// does.
		TextView userView = (TextView) getView().findViewById(R.id.usercenter_name);
		// init user info
		if (GlobalHelper.isLoginedUserInfo(getActivity())) {
			LocalUserInfo userInfo = GlobalHelper.getLoginedUserInfo(getActivity());
			userView.setText(userInfo.screen_name);
			// Clears the icon the guest branch may have set, so a refresh after login drops it.
			userView.setCompoundDrawables(null, null, null, null);
		} else {
			userView.setText("未登录");
			Drawable drawable = getResources().getDrawable(R.drawable.user_inf);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; otherwise the icon would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			userView.setCompoundDrawables(drawable, null, null, null);
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause()  {
		super.onPause();
	}
	
    /**
     * Each time the tab resumes, for example after returning from login or settings, the host is
     * asked to refresh with index 0 before super.onResume runs.
     */
    @Override 
    public void onResume() {
    	// 可以更新主界面数据
    	updateListener.updateListView(0);
    	super.onResume();
	}

}
