package com.telnevia.exchange.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.telnevia.exchange.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one image in an ImageView through the shared ImageLoader. The address is an http URL or
 * a "drawable://<id>" resource; app_icon stands in for an empty or failed address.
 */
public class DownloadManager {
	private String mUri;
	private ImageView mImageView;
	
	/**
	 * Every caller passes false for flag; it is kept for the callers' signature and not read.
	 */
	public DownloadManager(String uri, ImageView imageView, boolean flag) {
		mUri = uri;
		mImageView = imageView;
	}
	
	/**
	 * Loads in the background and sets the image on the UI thread; memory and disk caches are
	 * used, so a second request for the same address does not reach the network.
	 */
	public void downloadSingleImage() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.app_icon)
				.showImageOnFail(R.drawable.app_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(mUri, mImageView, options);
	}
}
