/*
 * Shows the splash layout, starts LocationService, and after a 2-second delay moves on. The
 * delayed Runnable saves the screen resolution from GetMobileInfo through GlobalHelper. It then
 * opens MainActivity when GlobalHelper.isFirstRun returns true and StartGuideActivity otherwise,
 * and finishes the splash. The Runnable is posted on a Handler created with the activity and is
 * the one removed again in onDestroy.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.GetMobileInfo;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.service.LocationService;
import com.telnevia.exchange.utils.GlobalHelper;
import com.umeng.analytics.MobclickAgent;

/***
 * 闪现页
 */
public class SplashActivity extends Activity {

	private ImageView splashImgBtn;// 闪现页广告
 
	private Handler mHandler = new Handler();// handler对象
	private Runnable mRunnable;// runnable对象

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		startLocationService();
		
		mRunnable = new Runnable() {
			@Override
			public void run() {

				GetMobileInfo mGetMobileInfo = new GetMobileInfo(SplashActivity.this);
				String mResolution = mGetMobileInfo.getResolution();
				GlobalHelper.saveMobileResolution(SplashActivity.this,
						mResolution);
				if (GlobalHelper.isFirstRun(SplashActivity.this)) {
					GlobalHelper.skipIntoActivity(SplashActivity.this,
							MainActivity.class, IntentActionInfo.ACTIONINFO_NONE);
				} else {
					GlobalHelper.skipIntoActivity(SplashActivity.this,
							StartGuideActivity.class, IntentActionInfo.ACTIONINFO_NONE);
				}
				// Finishing the splash keeps it off the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		};
		// Removed in onDestroy, so leaving within the 2 seconds launches no next screen.
		mHandler.postDelayed(mRunnable, 2000);// 延时2秒回转
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Turns off the library's automatic activity timing; screens are instead timed through
		// onPageStart and onPageEnd, as the other activities do.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this); // 设置参数自动更新
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 启动Location服务
	 */
	private void startLocationService() {
		
		// A started service runs independently of this activity, so location work can go on after
		// the splash finishes two seconds later.
		Intent serviceIntent = new Intent(SplashActivity.this, LocationService.class);
		startService(serviceIntent);
	}
	
}
