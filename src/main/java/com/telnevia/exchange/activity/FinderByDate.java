/*
 * Builds a seven-column grid for the current month in code and adds it to the flipper. A tap on a
 * day changes the title to the full date and loads that day's goods into the date list through
 * GoodsItemManager. The days list holds the grid cells in order: leading blanks, then "1" up to
 * the month's last day. The click handler maps grid positions straight back to this list, so blank
 * cells do nothing.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.utils.GoodsItemManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Finds goods by date: a calendar of the current month; a tapped day lists the goods valid that
 * day in the user's city (GoodsItemManager action CATEGORY_CALENDA with {city, date}).
 */
public class FinderByDate extends Activity {
	/**
	 * The calendar starts at the moment of creation, but initView moves it to day 1. Any later
	 * read therefore sees the first of the month, not today.
	 */
	private Calendar calendar = Calendar.getInstance();
	private ArrayList<String> days = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.finder_date);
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
		final int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so 1 is added to get the month number shown and sent.
		final int month = calendar.get(Calendar.MONTH) + 1;
		TextView mTitleView = (TextView) findViewById(R.id.title_bar_title);
		mTitleView.setText(year + "年" + month + "月");
		
		// Blank cells first, so that day 1 sits under its weekday (the week row starts on Sunday).
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the loop adds DAY_OF_WEEK minus
		// 1 blanks. For example, a month that starts on a Wednesday (4) gets three blanks.
		for (int i = 1; i < calendar.get(Calendar.DAY_OF_WEEK); i++) {
			days.add("");
		}
		// getActualMaximum gives the real length of this month, 28 to 31, so a leap-year February
		// gets 29 cells.
		for (int i = 1; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			days.add(String.valueOf(i));
		}
		GridView mGridView = new GridView(this);
		mGridView.setNumColumns(7);
		mGridView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_calendar, R.id.tv_calendar, days));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (days.get(position).equals("")) {
					return;
				}
				// Month and day are not zero-padded, so day 5 of month 3 gives the year followed
				// by "-3-5".
				String date = year + "-" + month + "-" + days.get(position);
				TextView mTitleView = (TextView) findViewById(R.id.title_bar_title);
				mTitleView.setText(year + "年" + month + "月" + days.get(position) + "日");
				ListView mListView = (ListView) findViewById(R.id.date_list);
				// Each tap builds a new manager that fills the list. The city is read again on
				// every tap, so a change made in CityListShow applies.
				new GoodsItemManager(FinderByDate.this, mListView, 0, IntentActionInfo.CATEGORY_CALENDA,
						new String[] {GlobalHelper.getAddressCity(FinderByDate.this), date}).setupGoodsItem();
			}
		});
		// The grid exists only in code and becomes a child of flipper1 here.
		ViewFlipper mViewFlipper = (ViewFlipper) findViewById(R.id.flipper1);
		mViewFlipper.addView(mGridView);
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("FinderByDate");
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("FinderByDate");
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
