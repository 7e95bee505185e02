/*
 * Shows the user's favourite goods in a list filled by GoodsItemManager and opens GoodsDetails
 * when a row is tapped. The list is set up in onResume rather than onCreate, so it is rebuilt each
 * time the screen comes back into view; the title-bar back button just finishes.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.utils.GoodsItemManager;
import com.umeng.analytics.MobclickAgent;

public class UserCenterFavorite extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_center_favorite);
		// Only the title bar is set up here; the list waits for onResume, which follows onCreate.
		this.initView();
		super.onCreate(savedInstanceState);
	}
	
	private void initView() {
		TextView mTextView1 = (TextView) findViewById(R.id.title_bar_back);
		mTextView1.setVisibility(View.VISIBLE);
		mTextView1.setText("   ");
		mTextView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView mTitleView = (TextView)findViewById(R.id.title_bar_title);
		mTitleView.setText("我的收藏");
	}
	
	private void setupGoodsListView() {
		ListView mView = (ListView)findViewById(R.id.favorite_goods_list);
		// Show mode 0 with category CATEGORY_USER_FAVORITE selects the favourites list in
		// GoodsItemManager.
		GoodsItemManager mGoodsItem = new GoodsItemManager(this, mView, 0, IntentActionInfo.CATEGORY_USER_FAVORITE);
		mGoodsItem.setupGoodsItem();
		
		mView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Any row starts GoodsDetails with action ACTIONINFO_NONE.
				GlobalHelper.skipIntoActivity(UserCenterFavorite.this, GoodsDetails.class, IntentActionInfo.ACTIONINFO_NONE);
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Running setup on each resume refreshes the favourites after returning from GoodsDetails.
		setupGoodsListView();
		MobclickAgent.onPageStart("\u6211\u7684\u6536\u85cf");
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("\u6211\u7684\u6536\u85cf");
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
}
