/*
 * Supplies ViewPager pages that each show one image loaded from a uri list, in either of two
 * layouts chosen by a flag. Every page view is inflated up front in the constructor and kept for
 * the adapter's lifetime. The pager adds and removes those same views. instantiateItem starts a
 * download into each page's ImageView, and in flagged mode the last page also shows a button that
 * opens MainActivity and sets a stored first-run flag.
 */
package com.telnevia.exchange.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.activity.MainActivity;
import com.telnevia.exchange.utils.DownloadManager;
import com.telnevia.exchange.utils.GlobalHelper;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	
	private List<String> mImageList;
	private Context mContext;
	/**
	 * When true, pages use image_item, the last two uris get no page, and the last page carries a
	 * launch button. When false, pages use goods_image_item and are sized to the screen width.
	 */
	private boolean mFlag = false;
	private ArrayList<View> mPageViewList;
	private DownloadManager mImageDownloader;
	private LayoutInflater mInflater;
	private int length;
	private ImageView mImageV;
	
	public ImagePagerAdapter(Context context,List<String> list,boolean flag){
		
		mFlag = flag;
		mContext = context;
		mImageList = list;
		mPageViewList = new ArrayList<View>();
		if (mInflater == null) {
			
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// With five uris in flagged mode, three pages are built. With fewer than two uris the
		// length goes negative, the loop never runs and there are no pages.
		if (mFlag) {
			
			length = list.size() - 2;
			for (int i = 0; i < length; i++) {
				
				View view =mInflater.inflate(R.layout.image_item, null);
				mPageViewList.add(view);
			}
		}else {
			
			length = list.size();
			for (int i = 0; i < length; i++) {
				
				View view =mInflater.inflate(R.layout.goods_image_item, null);
				mPageViewList.add(view);
			}
		}
	}

	@Override
	public int getCount() {
		
		// The page count is the number of prebuilt views, not the size of the uri list.
		return mPageViewList != null ? mPageViewList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		
		// instantiateItem returns the page view itself, so identity comparison is enough.
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		
		return super.getItemPosition(object);
	}

	@Override
	public void startUpdate(View arg0) {
		
	}

	
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	@Override
	public Parcelable saveState() {
		
		return null;
	}

	@Override
	public void finishUpdate(View arg0) {
		
	}

	/**
	 * The view is only detached from the pager. It stays in mPageViewList and is added again when
	 * the page is instantiated once more.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		
		((ViewPager) arg0).removeView(mPageViewList.get(arg1));
	}

	@Override
	public Object instantiateItem(View arg0, final int position) {
		
		((ViewPager) arg0).addView(mPageViewList.get(position));
		ImageView imageView;
		if (mFlag) {
			
			imageView = (ImageView) (mPageViewList.get(position)).findViewById(R.id.image);
		}else {
			
			imageView = (ImageView) (mPageViewList.get(position)).findViewById(R.id.goods_images_list);
			// Both height and width are set to the screen width, which makes each goods image
			// square.
			GlobalHelper.setViewHight(imageView, GlobalHelper.getMobileWidthOrHeigth(mContext, "MobileWidth"));
			GlobalHelper.setViewWidth(imageView, GlobalHelper.getMobileWidthOrHeigth(mContext, "MobileWidth"));
		}
		// A new downloader is created on every instantiation, and the field keeps only the most
		// recent one.
		mImageDownloader = new DownloadManager(mImageList.get(position), imageView, false);
        mImageDownloader.downloadSingleImage();
        if (mFlag) {
			
			// Only the final page in flagged mode shows the button, which starts MainActivity and
			// then records FirstRunFlag.
			if (position==mPageViewList.size()-1) {
				
				mImageV = (ImageView) mPageViewList.get(position).findViewById(R.id.image_button);
				mImageV.setVisibility(View.VISIBLE);
				mImageV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if (position==mPageViewList.size()-1) {
							
							Intent mIntent = new Intent();
							mIntent.setClass(mContext, MainActivity.class);
							mContext.startActivity(mIntent);
	    					GlobalHelper.setupFlag(mContext, "FirstRunFlag");
						}
					}
				});
			}
		}
        return mPageViewList.get(position);
	}

}
