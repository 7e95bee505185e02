// Stand-in for the QQ SDK (not the real SDK): login answers the account in account.properties on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

public class Tencent {
	private QQToken mToken = new QQToken(null, 0);

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public QQToken getQQToken() {
		return mToken;
	}

	/**
	 * Unlike the real SDK, no QQ sign-in screen opens; activity and scope are ignored and sign-in
	 * always succeeds.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		Properties account = StandInAccount.read();
		final JSONObject response = new JSONObject();
		try {
			for (String key : new String[] {"openid", "access_token", "expires_in"}) {
				response.put(key, account.getProperty(key));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mToken = new QQToken(account.getProperty("access_token"),
				System.currentTimeMillis() + Long.parseLong(account.getProperty("expires_in")) * 1000);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
	}

	public void logout(Context context) {
		mToken = new QQToken(null, 0);
	}

	// For utils.SocialShare: the share answers done.
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		Log.d("Tencent-StandIn", "shareToQQ " + params);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new JSONObject()));
	}
}
