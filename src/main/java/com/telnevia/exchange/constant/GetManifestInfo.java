/*
 * Reads values from the app's manifest through PackageManager: meta-data strings for a given
 * activity, service or receiver component, or for the application itself, plus the version name.
 * Each meta-data lookup fetches the info with GET_META_DATA, reads one key from its meta-data
 * Bundle and returns null if any step throws. Only the application lookup is public. The component
 * helpers and getVersion also print what they read to standard output.
 */
package com.telnevia.exchange.constant;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class GetManifestInfo {
	
	private Context mContext;
	
	public GetManifestInfo(Context c) {
		mContext = c;
	}
	
	/**
	 * A component with no meta-data entries has a null metaData Bundle; the resulting exception is
	 * caught just like a missing component, so the caller sees null either way.
	 */
	private String getActivityMetaData(ComponentName activityComponentName, String metaDataName){
        String value =null;
        try{
                ActivityInfo info = mContext.getPackageManager().getActivityInfo(activityComponentName, PackageManager.GET_META_DATA);
                value=info.metaData.getString(metaDataName);
                System.out.println(metaDataName + ":"+value);
        }catch (Exception e) {
                e.printStackTrace();
        }
        return value;
	}
	
	private String getServicMetaData(ComponentName sercieComponentName, String metaDataName){
        String value =null;
        try{
                ServiceInfo info = mContext.getPackageManager().getServiceInfo(sercieComponentName, PackageManager.GET_META_DATA);
                value=info.metaData.getString(metaDataName);
                System.out.println(metaDataName + ":"+value);
        }catch (Exception e) {
                e.printStackTrace();
        }
        return value;
	}
	
	private String getReceiverMetaData(ComponentName receiverComponentName, String metaDataName){
        String value =null;
        try{
                ActivityInfo info = mContext.getPackageManager().getReceiverInfo(receiverComponentName, PackageManager.GET_META_DATA);
                value=info.metaData.getString(metaDataName);
                System.out.println(metaDataName + ":"+value);
        }catch (Exception e) {
                e.printStackTrace();
        }
        return value;
	}
	
	/**
	 * Uses the app's own package name, so it reads application-level entries; a missing key also
	 * comes back as null from getString.
	 */
	public String getApplicationMetaData(String metaDataName){
        String value =null;
        try{
                ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                value=info.metaData.getString(metaDataName);
        }catch (Exception e) {
                e.printStackTrace();
        }
        return value;
	}
	
	private String getVersion(){
        String versionName =null;
        try{
                // Flags of 0 request no extra info, which is enough for versionName and the label.
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                String appName = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                versionName=packageInfo.versionName;
                System.out.println("appName:" +appName);
                System.out.println("versionName:" +versionName);
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        return versionName;
	}
}
