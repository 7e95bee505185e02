// Stand-in for the Weibo SDK (not the real SDK): web sign-in answers the account in account.properties on the main looper.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.StandInAccount;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Properties;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/**
	 * Shows no login page, unlike the real SDK's web dialog.
	 */
	public void authorizeWeb(final WeiboAuthListener listener) {
		Properties account = StandInAccount.read();
		final Bundle values = new Bundle();
		for (String key : new String[] {"uid", "access_token", "expires_in"}) {
			values.putString(key, account.getProperty(key));
		}
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
	}
}
