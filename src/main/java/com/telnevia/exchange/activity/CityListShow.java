/*
 * Lists the names from the city string array under a title showing the city passed in the
 * "CityName" extra. Tapping a row saves that city through GlobalHelper, together with the
 * coordinates already stored, and then closes the screen. The back control closes the screen
 * without saving anything. Umeng page timing runs from onResume to onPause, so each period the
 * screen is visible is reported once.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.utils.GlobalHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * City list. The chosen city is stored where GlobalHelper.getAddressCity reads it; Home reads it
 * again on return, so nothing is put in the result.
 */
public class CityListShow extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.city_list);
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
		mTitleView.setText("当前城市-" + getIntent().getCharSequenceExtra("CityName"));
		
		// The array is final so that the click listener can index it. The adapter is built on this
		// same array, so a row's position is also its index in cities.
		final String[] cities = getResources().getStringArray(R.array.city);
		ListView mListView = (ListView) findViewById(R.id.country_lvcountry);
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.city_item, R.id.title, cities));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the city changes; the saved coordinates are written back as they were.
				GlobalHelper.saveUserLocationList(CityListShow.this, null, cities[position],
						GlobalHelper.getLocationLatLong(CityListShow.this, 1),
						GlobalHelper.getLocationLatLong(CityListShow.this, 0));
				// The screen closes right after the save, so the screen below reads the new city
				// when it resumes.
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// The page start is paired with the onPageEnd call in onPause under the same name, so the
		// two must stay in step.
		MobclickAgent.onPageStart("CityListShow");
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("CityListShow");
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
