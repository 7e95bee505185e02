/*
 * Builds the user settings screen: onCreate inflates the layout, then each setup method finds one
 * row and attaches a click handler that opens the about page, feedback, store rating, cache
 * clearing, update check, a WeChat share or logout. Logout first ends the remote Weibo or QQ
 * session according to the stored user type, then always clears the local login through
 * logoutLocal. The Weibo result arrives later in LogOutRequestListener, which clears the saved
 * Weibo token and logs out locally only if that has not already happened. onResume and onPause
 * report this page to Umeng analytics under one shared page name.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.entity.LocalUserInfo;
import com.telnevia.exchange.upgrade.UpgradeManager;
import com.telnevia.exchange.utils.DataCleanManager;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.vendor.AccessTokenKeeper;
import com.telnevia.exchange.view.CustomDialog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterSet extends Activity {
	private LinearLayout mLayouView;
	private TextView mTextView;
	private TextView mTextView1;
	
	private IWXAPI 				wxApi;
	private String        mShareUrl;
	private String  	   deploymentUrl;
    
	//sina logout 
	private Oauth2AccessToken mAccessToken;
	/**
	 * Created once with the activity and reused for every Weibo logout request, so its callbacks
	 * always act on this activity instance.
	 */
	private LogOutRequestListener mLogoutRequestListener = new LogOutRequestListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.user_center_set);	 
	 // setContentView must come before these calls, since each of them looks up its views with
	 // findViewById and would get null without the layout.
	 setTitleView();
	 // This runs before setFriendListener so that wxApi and mShareUrl are set before the share row
	 // can be tapped.
	 initShareView();
	 setFriendListener();
	 aboutUs();
	 feedBack();
	 appraisal();
	 cacheClear();
	 versionCheck();
	 logout();
	 
	}
	
	
	
	/**
	 * 关于我们
	 */
	private void aboutUs()
	{
		LinearLayout mLayoutView=(LinearLayout)findViewById(R.id.usercenter_linearlayout_aboutus);
		mLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				skipIntoActivity(UserCenterAboutus.class); 
			}
		});
		
	}
	
	/**
	 * 意见反馈
	 */
	FeedbackAgent agent;
	private void feedBack()
	{
		// The agent is kept in a field because the click handler below reads it later, at tap
		// time.
		agent = new FeedbackAgent(this);
	
		LinearLayout mLayoutView=(LinearLayout)findViewById(R.id.usercenter_linearlayout_feedback);
		mLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				agent.startFeedbackActivity();
			}
		});	
		
	}
	
	/**
	 * 给我们评分
	 */
	private void marketAppraisal()
	{
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			giveMarkScore(this);
		}
	}
	
	/**
	 * Opens the store listing through a market: URI. If no installed app handles that scheme,
	 * giveMarkScore opens a known market app or asks the user to rate in their usual market.
	 */
	private void appraisal()
	{
		LinearLayout mLayoutView=(LinearLayout)findViewById(R.id.usercenter_linearlayout_apprisal);
		mLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			   marketAppraisal();
			}
		});	
		
	}
	
	/**
	 * 清除缓存
	 */
	private void cacheClear()
	{
		TextView cacheView=(TextView)findViewById(R.id.setting_cache);
		cacheView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog();
				
			}
		});
		
	}
	
	private void upgradeService()
	{
		// A new UpgradeManager is built on each tap, so no check state carries over between taps.
		UpgradeManager um = new UpgradeManager(this, true);          
	    um.checkUpdate(); 
	}

	/**
	 * 版本检查
	 */
	private void versionCheck()
	{
		TextView versionView=(TextView)findViewById(R.id.setting_version);
		versionView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				upgradeService();
			}
		});
		
	}
	
	private CustomDialog dialog; 
	/**
	 * The dialog is kept in a field because the listener has to dismiss the same instance it
	 * belongs to. Confirm dismisses it, clears the internal cache through the application context
	 * and the external cache through this activity, then shows a toast. Cancel only dismisses it.
	 */
	private void showDialog() 
	{
		dialog = new CustomDialog(this, R.layout.dialog_layout,R.style.MyDialog,new CustomDialog.OnCustomListener() 
		{ 
		public void onClicked(View v) 
		{ 
			switch(v.getId()){
	        case R.id.dialog_confirm:
	        	dialog.dismiss();
	        	
	        	DataCleanManager.cleanInternalCache(getApplication());
	        	DataCleanManager.cleanExternalCache(UserCenterSet.this);
	        	GlobalHelper.showToast(UserCenterSet.this, "成功清除", Toast.LENGTH_SHORT);
	            break;
	        case R.id.dialog_cancel:
	        	dialog.dismiss();
	            break;
			}
		} 
		});	
		dialog.show();
	}
	
	
	private void setTitleView()
	{
		mTextView = (TextView)findViewById(R.id.title_bar_title);
		mTextView.setText("设置");
		mTextView1 = (TextView)findViewById(R.id.title_bar_back);
		mTextView1.setVisibility(View.VISIBLE);
		mTextView1.setText("    ");
		mTextView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish(); 
			}
			
		});	
	}
	
	/**
	 * 推荐好友
	 */
	private void setFriendListener()
	{
		mLayouView = (LinearLayout)findViewById(R.id.usercenter_linearlayout_friend);
		mLayouView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flag 0 sends the share to a chat session rather than the timeline.
				wechatShareApp(0);
			}
			
		});	
	}
	
	/**
	 * 分享初始化数据
	 */
	private void initShareView()
	{
		// The API object is created and the app registered with the same id before any sendReq
		// call, so wechatShareApp depends on this having run.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		mShareUrl = getString(R.string.recommend_friends);
	}
	
	/**
	 * 分享内容数据
	 */
	private void wechatShareApp(int flag)
	{		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mShareUrl;//必填
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "卡票帮";
		msg.description = "卡票帮是一款专注于卡券转让的社区平台，基于地理位置，让用户随时随地找到更多卡券转让以及优惠信息。";
		// The app icon is decoded again for every share and used as the message thumbnail.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "App" followed by the current millisecond count, so two shares
		// made in different milliseconds get different ids.
		req.transaction = "App" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 0 selects WXSceneSession; any other value, for example 1, selects WXSceneTimeline.
		req.scene = flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);	
		// The settings screen closes as soon as the request is handed off, without waiting for any
		// share result.
		finish();
	}
	
	private void skipIntoActivity(Class<?> cls){
    	Intent mIntent = new Intent();
        mIntent.setClass(this, cls);
    	startActivity(mIntent);
    }
	
	/**
	 * Static and given an Activity, so it needs no UserCenterSet state. Each package lookup
	 * returns null when that market app is not installed.
	 */
	public static void giveMarkScore(Activity activity)
	{
		PackageManager packageManager = activity.getPackageManager();

		Intent intentQihooMarket = new Intent();
		Intent intentPandaMarket = new Intent();
		Intent intentHiApkMarket = new Intent();

		Intent qihooIntent = packageManager.getLaunchIntentForPackage("com.qihoo.appstore"); // 360手机助手
		Intent pandaIntent = packageManager.getLaunchIntentForPackage("com.dragon.android.pandaspace");
		Intent hiapkIntent = packageManager.getLaunchIntentForPackage("com.hiapk.marketpho");
		// The checks run in the order qihoo, hiapk, panda, which differs from the order of the
		// lookups above; only the first installed app is launched.
		if (qihooIntent != null) 
		{
			activity.startActivity(qihooIntent);
		}else
		if(hiapkIntent != null)
		{
			activity.startActivity(hiapkIntent);
		}else
		if (pandaIntent != null)
		{
			activity.startActivity(pandaIntent);
		}
		else {
			// The positive button has a null listener, so tapping it only closes the dialog.
			Builder builder = new AlertDialog.Builder(activity).setTitle("提示").setMessage("请您到您常用的手机市场给我们好评").setPositiveButton("确定",null);
			builder.show();
		}
	}
	
	
	private void logout()
	{
		LinearLayout mLayoutView=(LinearLayout)findViewById(R.id.usercenter_linearlayout_logout);
		mLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A user who is not logged in gets a toast and is sent back, with no logout calls.
				if (GlobalHelper.isLoginedUserInfo(UserCenterSet.this)) {
					LocalUserInfo userInfo = GlobalHelper
							.getLoginedUserInfo(UserCenterSet.this);
					if (userInfo.accessToken != null) {
						// A userType of 2 logs out of Weibo remotely as well; local logout does
						// not wait for the server. A userType of 1 ends the QQ session
						// if it is still valid. Any other type gets no remote logout.
						if (userInfo.userType == 2) {
							LogoutAPI mLogoutAPI = new LogoutAPI(
									UserCenterSet.this,
									"YOUR_WEIBO_APP_KEY",
									AccessTokenKeeper.readAccessToken(UserCenterSet.this));
							mLogoutAPI.logout(mLogoutRequestListener);
						} else if (userInfo.userType == 1) {
							try {
								if (com.telnevia.exchange.vendor.QQLogin.mTencent
										.isSessionValid()) {
									com.telnevia.exchange.vendor.QQLogin.mTencent
											.logout(UserCenterSet.this);
								}
							} catch (Exception ex) {
								System.out.println(ex.toString());
							}
						}
					}
					
					// This runs for every logged-in user, including the Weibo path, before the
					// asynchronous result arrives. So a Weibo user is logged out locally right
					// away, and a successful response only clears the Weibo token.
					logoutLocal();
				}
				else {

					Toast.makeText(UserCenterSet.this, "你没有登录！", Toast.LENGTH_LONG)
							.show();
					GlobalHelper.back(UserCenterSet.this);
				}
			}
		});
		
	}

	/**
	 * Shared by the click handler and the Weibo listener. It clears the stored user, shows a toast
	 * and navigates back.
	 */
	private void logoutLocal()
	{
		GlobalHelper.logoutUser(UserCenterSet.this);

		Toast.makeText(UserCenterSet.this, "登出成功", Toast.LENGTH_LONG).show();
		GlobalHelper.back(UserCenterSet.this);
	}
	
	/**
	 * Sina logout request listener.
	 * 
	 */
	private class LogOutRequestListener implements RequestListener {
		
		@Override
		public void onComplete(String response) {
			// An empty response is ignored. A response without a "result" key throws
			// JSONException, which is only printed, so the token stays saved.
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");

					if ("true".equalsIgnoreCase(value)) {
						AccessTokenKeeper.clear(UserCenterSet.this);
						// The user was normally already logged out locally when the click was
						// handled, so this check stops the toast and back navigation from running
						// a second time.
						if (GlobalHelper.isLoginedUserInfo(UserCenterSet.this))
							logoutLocal();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Only a toast is shown; the local logout has already been done and is not undone.
			Toast.makeText(UserCenterSet.this, "登出失败！", Toast.LENGTH_LONG).show();
		}
		
	}
	
	 protected void onResume() {
		 super.onResume();
			// The same page name is used in onPause, so the analytics start and end events pair
			// up.
			MobclickAgent.onPageStart("用户设置");
			MobclickAgent.onResume(this);

	   }
		
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("用户设置");
			MobclickAgent.onPause(this);
		}
}
