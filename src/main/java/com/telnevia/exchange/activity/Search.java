/*
 * Runs a keyword search whose kind depends on the action id read in onCreate. For a goods search,
 * GoodsItemManager fills the list, and the list shows the no-result view itself when it ends up
 * empty. For a catalogue search, TicketShowUnitManager fills the list and reports an empty result
 * through backHandler. Each search first hides the no-result view.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.utils.GoodsItemManager;
import com.telnevia.exchange.utils.TicketShowUnitManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Keyword search. ACTIONINFO_SEARCH_GOODS (from Home) searches the goods; ACTIONINFO_SEARCH_MOVIE
 * and ACTIONINFO_SEARCH_SHOW come from ShowTickets and search that category's catalogue, with the
 * category id in the "GoodsDetailID" extra.
 */
public class Search extends Activity {
	/**
	 * Chooses between goods search and catalogue search; it is read once in onCreate.
	 */
	private int actionId;
	private String categoryId;
	private ListView mListView;
	private View noResultView;
	
	// TicketShowUnitManager sends what 1 when the catalogue search found nothing.
	private Handler backHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other message codes go to the superclass without changes.
			if (msg.what == 1) {
				// Removing the adapter drops earlier results, so only the no-result view is left
				// visible.
				mListView.setAdapter(null);
				noResultView.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search);
		// Bundle.getInt returns 0 for a missing key, and any value other than the goods action
		// leads to a catalogue search.
		actionId = getIntent().getExtras().getInt("MyIntentAction");
		// Used only by catalogue searches.
		categoryId = getIntent().getExtras().getString("GoodsDetailID");
		initView();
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
		TextView mTitleView = (TextView) findViewById(R.id.title_bar_title);
		mTitleView.setText("搜索");
		
		mListView = (ListView) findViewById(R.id.search_title);
		noResultView = findViewById(R.id.no_search_result_id);
		
		final EditText mEditText = (EditText) findViewById(R.id.search_bar_search);
		// Only the goods search gets this hint; catalogue searches keep the layout's hint.
		if (actionId == IntentActionInfo.ACTIONINFO_SEARCH_GOODS) {
			mEditText.setHint("请输入商品关键字");
		}
		TextView mConfirmView = (TextView) findViewById(R.id.search_bar_confirm);
		mConfirmView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed as typed, even when empty.
				search(mEditText.getText().toString());
			}
		});
	}
	
	private void search(String key) {
		// Hidden before each search so that the no-result view from an earlier search does not
		// stay on screen.
		noResultView.setVisibility(View.GONE);
		if (actionId == IntentActionInfo.ACTIONINFO_SEARCH_GOODS) {
			// GoodsItemManager reports nothing back, so the list shows the no-result view itself
			// when the reply leaves it empty.
			mListView.setEmptyView(noResultView);
			new GoodsItemManager(this, mListView, 0).setupSearchGoodsItem(key);
		}
		else {
			// categoryId and actionId choose the catalogue, and the handler receives what 1 when
			// nothing is found.
			new TicketShowUnitManager(this, mListView, categoryId, actionId, backHandler).setupSearchTicketItems(key);
		}
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("Search");
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("Search");
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
