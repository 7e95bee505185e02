/*
 * Reports device facts: Wi-Fi MAC address, IMEI, software version, screen size and Build fields.
 * Each constructor fills only the fields it receives, so the Wi-Fi and telephony methods need a
 * Context and getResolution needs an Activity.
 */
package com.telnevia.exchange.constant;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class GetMobileInfo {

	private Context mContext;
	private Activity mActivity;

	public GetMobileInfo(Context context, Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
	}

	public GetMobileInfo(Activity activity) {
		this.mActivity = activity;
	}

	public GetMobileInfo(Context context) {
		this.mContext = context;
	}

	// MAC地址
	public String getMobileMACAddress() {
		WifiManager wifiMgr = (WifiManager) mContext.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();
		return info.getMacAddress();
	}

	// IMEI
	public String getIMEIInfo() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	// 取得Mobile Software Version
	public String getVersion() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		return tm.getDeviceSoftwareVersion();
	}

	// 屏幕分辨率
	public String getResolution() {

		String mString;

		// The metrics come from the Activity window's default display, width first; 1080 by 1920
		// pixels gives "1080x1920".
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);

		mString = Integer.toString(metric.widthPixels) + "x"
				+ Integer.toString(metric.heightPixels);

		return mString;
	}

	// 获取系统版本
	public String getVersionRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns the integer API level, unlike the release string above, so it suits numeric
	 * comparisons.
	 */
	public int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	// 手机型号
	public String getModelName() {
		return Build.MODEL;
	}
}
