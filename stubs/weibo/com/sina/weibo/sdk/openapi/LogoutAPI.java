// Stand-in for the Weibo SDK (not the real SDK): logout answers {"result":"true"} on the main looper.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {

	public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void logout(final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete("{\"result\":\"true\"}"));
	}
}
