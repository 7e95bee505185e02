/*
 * Shows the first-run guide as a swipeable pager of six images taken from the first six entries of
 * ResourceList.IMAGES, displayed through ImagePagerAdapter. An ImagePagerIndicator follows the
 * selected page through the page-change listener. onPause finishes the activity, so any way of
 * leaving the guide ends it for good.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.telnevia.exchange.R;
import com.telnevia.exchange.adapter.ImagePagerAdapter;
import com.telnevia.exchange.constant.ResourceList;
import com.telnevia.exchange.utils.ImagePagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class StartGuideActivity extends Activity{
	
	private ViewPager mViewPager;
	private ImagePagerAdapter mImageAdapter;
	private ImagePagerIndicator indicator;
	private List<String> mImageAddressList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_guide);
		
		mViewPager = (ViewPager)findViewById(R.id.guide_viewpager);
		mImageAddressList = new ArrayList<String>();
		// ResourceList.IMAGES needs at least six entries, or one of these lines throws
		// ArrayIndexOutOfBoundsException.
		mImageAddressList.add(ResourceList.IMAGES[0]);
		mImageAddressList.add(ResourceList.IMAGES[1]);
		mImageAddressList.add(ResourceList.IMAGES[2]);
		mImageAddressList.add(ResourceList.IMAGES[3]);
		mImageAddressList.add(ResourceList.IMAGES[4]);
		mImageAddressList.add(ResourceList.IMAGES[5]);
		mImageAdapter = new ImagePagerAdapter(this,mImageAddressList, true);
		mViewPager.setAdapter(mImageAdapter);
		
		indicator = (ImagePagerIndicator)findViewById(R.id.guide_indicator);
		indicator.initViews();
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// The indicator gets the page index modulo (list size - 2), which is 4 for six
				// images: pages 0 to 5 light dots 0, 1, 2, 3, 0, 1.
				indicator.setCurrentPosition(arg0
						% (mImageAddressList.size() - 2));
			}
		});
		mViewPager.setCurrentItem(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Finishing on pause means that if another screen covers the guide or the app goes to the
		// background, the guide is gone rather than resumed.
		finish();
		super.onPause();
	}

}
