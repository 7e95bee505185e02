/*
 * Sets up the process-wide image loader once at application start and holds a Handler that other
 * code can read and replace.
 */
package com.telnevia.exchange.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class TelneViaApplication extends Application {
	private Handler applicationHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Context mContext = getApplicationContext();
		// Images load on 7 threads at priority NORM_PRIORITY-2, which is 3, newest request first.
		// The memory cache is 50 MiB (52428800 bytes), the disk cache holds 100 MiB and 100 files
		// named by the MD5 of the URL, and downloads use a 5 s connect timeout and a 30 s read
		// timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.threadPriority(Thread.NORM_PRIORITY-2)
				.threadPoolSize(7)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(50*1024*1024))
				.memoryCacheSize(50*1024*1024)
				.memoryCacheSizePercentage(13)
				.diskCacheSize(100*1024*1024)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(mContext,5*1000,30*1000))
				.writeDebugLogs()
				.build();
		// The loader must be initialized before any image display call, so it is set up in
		// Application.onCreate.
		ImageLoader.getInstance().init(config);
		
		// Starts with a handler that ignores messages until setApplicationHandler is called.
		applicationHandler = new Handler();
	}
	
	public Handler getApplicationHandler() {
		return applicationHandler;
	}
	
	/**
	 * Callers that already fetched the old handler keep using it.
	 */
	public void setApplicationHandler(Handler applicationHandler) {
		this.applicationHandler = applicationHandler;
	}
}
