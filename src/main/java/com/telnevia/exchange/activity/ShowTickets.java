/*
 * Shows the ticket list for one category, whose id and display name come from the launching
 * intent's "CategoryId" and "CategoryName" extras. initView reads both extras, wires the back
 * button to finish, and titles the screen with the name, "@" and the city from GlobalHelper. It
 * turns the filter box into a button that opens Search. setupShowList then gives the ListView and
 * category id to TicketShowUnitManager, which fills the list. onResume and onPause bracket the
 * page's statistics with MobclickAgent.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.utils.TicketShowUnitManager;
import com.telnevia.exchange.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

public class ShowTickets extends Activity{
	private String categoryId,nameStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and initView runs before super.onCreate, so every findViewById in
		// initView already finds the inflated views.
		setContentView(R.layout.show_tickets);
		initView();
		super.onCreate(savedInstanceState);
		
	}


	private void initView() {
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; nameStr is also read later by the filter box's click handler.
		categoryId=getIntent().getExtras().getString("CategoryId");
		nameStr=getIntent().getExtras().getString("CategoryName");
		TextView mTextView1 = (TextView) findViewById(R.id.title_bar_back);
		mTextView1.setVisibility(View.VISIBLE);
		mTextView1.setText("   ");
		mTextView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView mTextView2 = (TextView) findViewById(R.id.title_bar_title);
		mTextView2.setText(nameStr+"@"+GlobalHelper.getAddressCity(this));
		
		ClearEditText mClearEditText=(ClearEditText) findViewById(R.id.show_filter_edit);
		mClearEditText.setHint("请输入"+getIntent().getExtras().getString("CategoryName")+"相关键字搜索");
		// Not focusable, so a tap opens no keyboard and goes to the click listener, which leaves
		// for Search instead of filtering here.
		mClearEditText.setFocusable(false);
		mClearEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The category name picks the search mode: exactly "电影票" sends the movie search
				// action, any other name the show search. Both pass categoryId, and this screen
				// then closes.
				if(nameStr.equals("电影票"))GlobalHelper.skipIntoGoodsActivity(ShowTickets.this, Search.class, IntentActionInfo.ACTIONINFO_SEARCH_MOVIE, categoryId);
				else GlobalHelper.skipIntoGoodsActivity(ShowTickets.this, Search.class, IntentActionInfo.ACTIONINFO_SEARCH_SHOW, categoryId);
				finish();
			}
		});
		
		setupShowList();
	}
	
	private void setupShowList() {
		ListView mListView=(ListView)findViewById(R.id.show_ticket_list_id);
		TicketShowUnitManager ticketManager=new TicketShowUnitManager(this,mListView,categoryId);
		ticketManager.setupTicketsItem();
	}

	
	@Override
	protected void onResume() {
		// Page start here is paired with page end in onPause under the same name, so time on this
		// screen is counted per visit.
		MobclickAgent.onPageStart("ShowTickets"); //统计页面
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ShowTickets"); 
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
