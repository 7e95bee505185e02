package com.telnevia.exchange.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Empties the app's cache folders; the folders themselves stay. The image loader keeps its disk
 * cache in the internal or external cache folder, so its files go too.
 */
public class DataCleanManager {
	
	/** /data/data/<package>/cache */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}
	
	/** /mnt/sdcard/Android/data/<package>/cache, only while external storage is mounted */
	public static void cleanExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}
	
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				if (item.isDirectory())
					deleteFilesByDirectory(item);
				item.delete();
			}
		}
	}
}
