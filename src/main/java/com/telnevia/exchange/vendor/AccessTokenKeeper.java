package com.telnevia.exchange.vendor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo sign-in token (uid, token, expiry time) in SharedPreferences between runs.
 */
public class AccessTokenKeeper {
	/**
	 * Earlier runs stored the token under this file name and these keys, so renaming them loses
	 * the saved token.
	 */
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";
	
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit writes before returning, so a readAccessToken right after sees the new values.
		editor.commit();
	}
	
	/**
	 * With nothing stored the token is empty and its session is not valid.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Bundle values = new Bundle();
		values.putString("uid", pref.getString(KEY_UID, ""));
		values.putString("access_token", pref.getString(KEY_ACCESS_TOKEN, ""));
		// parseAccessToken takes the seconds left, so the stored end time is turned back into them.
		values.putString("expires_in", String.valueOf((pref.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000));
		return Oauth2AccessToken.parseAccessToken(values);
	}
	
	public static void clear(Context context) {
		// Removes every key in this preferences file, not only the three written here.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
