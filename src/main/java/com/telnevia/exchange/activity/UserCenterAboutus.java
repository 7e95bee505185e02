/*
 * Shows the fixed about-us layout, whose back control closes the screen, and reports each visible
 * period to Umeng under one page name.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.telnevia.exchange.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们: a fixed page; its texts are in the layout.
 */
public class UserCenterAboutus extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_center_aboutus);
		findViewById(R.id.aboutus_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		// The same name is used in onPageEnd, so each page start has a matching end.
		MobclickAgent.onPageStart("关于我们");
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("关于我们");
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
