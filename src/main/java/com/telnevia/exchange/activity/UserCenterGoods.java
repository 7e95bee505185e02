/*
 * Shows one of three goods lists chosen by the "MyIntentAction" extra, matching ACTIONINFO_GOODS,
 * ACTIONINFO_GOODS_IN or ACTIONINFO_GOODS_OUT. initView maps the action to a show mode (2, 3 or 4)
 * and a category and sets the title, and setupGoodsListView hands both to GoodsItemManager, so
 * initView must run first. Tapping a row opens OrderDetail for modes 3 and 4 and GoodsDetails
 * otherwise, passing the same action on.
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

public class UserCenterGoods extends Activity {
	
	/**
	 * Forwarded unchanged to whichever screen a row tap opens.
	 */
	private int actionId;
	/**
	 * Drives both GoodsItemManager and the row-click branch; stays 0 if the action matches none of
	 * the three cases.
	 */
	private int showId;
	private int categoryId;
	private String[] data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_center_goods);
		this.actionId = this.getIntent().getExtras().getInt("MyIntentAction");
		initView(actionId);
		
		// Runs once here; unlike the favourites screen, onResume does not rebuild this list.
		setupGoodsListView();
		super.onCreate(savedInstanceState);
	}
	
	private void initView(int actionId) {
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
		mTitleView.setTextSize(16);
		// Any other action leaves showId and categoryId at 0 and the title unset, so a tap then
		// goes to GoodsDetails.
		switch(actionId) {
		case IntentActionInfo.ACTIONINFO_GOODS:
			this.showId = 2;
			this.categoryId = IntentActionInfo.CATEGORY_USER_GOODS;
			mTitleView.setText("\u6211\u7684\u8f6c\u8ba9");
			break;
		case IntentActionInfo.ACTIONINFO_GOODS_IN:
			this.showId = 3;
			this.categoryId = IntentActionInfo.CATEGORY_USER_GOODS_IN;
			mTitleView.setText("\u6211\u4e70\u5230\u7684");
			break;
		case IntentActionInfo.ACTIONINFO_GOODS_OUT:
			this.showId = 4;
			this.categoryId = IntentActionInfo.CATEGORY_USER_GOODS_OUT;
			mTitleView.setText("\u6211\u5356\u51fa\u7684");
			break;
		}
	}
	
	private void setupGoodsListView() {
		ListView mView = (ListView)findViewById(R.id.my_goods_list);
		GoodsItemManager mGoodsItem = new GoodsItemManager(this, mView, showId, this.categoryId);
		mGoodsItem.setupGoodsItem();
		
		mView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Bought and sold goods open the order, others the goods details
				if (showId == 3) {
					GlobalHelper.skipIntoActivity(UserCenterGoods.this, OrderDetail.class, actionId);
				}
				else if (showId == 4) {
					GlobalHelper.skipIntoActivity(UserCenterGoods.this, OrderDetail.class, actionId);
				}
				else {
					GlobalHelper.skipIntoActivity(UserCenterGoods.this, GoodsDetails.class, actionId);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("\u6211\u7684\u8f6c\u8ba9\u4ee5\u53ca\u8ba2\u5355");
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("\u6211\u7684\u8f6c\u8ba9\u4ee5\u53ca\u8ba2\u5355");
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
}
