// Stand-in for the Weibo SDK (not the real SDK): show answers the account in account.properties as JSON, on the main looper.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.StandInAccount;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

public class UsersAPI {

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	/**
	 * Ignores uid; the real API fetches that user's profile.
	 */
	public void show(long uid, final RequestListener listener) {
		Properties account = StandInAccount.read();
		final JSONObject user = new JSONObject();
		try {
			user.put("id", Long.parseLong(account.getProperty("uid")));
			for (String key : new String[] {"screen_name", "name", "location", "profile_image_url", "gender"}) {
				user.put(key, account.getProperty(key));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(user.toString()));
	}
}
