// Stand-in for the QQ SDK (not the real SDK): answers the profile of the account in tauth/account.properties.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.StandInAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

/**
 * An app-facing class that answers on the main looper without any network step. All state is
 * static and guarded by the class monitor: every public hook is static synchronized and handle
 * dispatches inside synchronized (ExchangeServer.class), so requests and test hooks run one at a
 * time against the same maps.
 */
public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	/**
	 * The real SDK requests this profile over the network; here the token is ignored.
	 */
	public void getUserInfo(final IUiListener listener) {
		Properties account = StandInAccount.read();
		final JSONObject info = new JSONObject();
		try {
			for (String key : new String[] {"nickname", "city", "figureurl_1", "gender"}) {
				info.put(key, account.getProperty(key));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(info));
	}
}
