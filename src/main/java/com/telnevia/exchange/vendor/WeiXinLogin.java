package com.telnevia.exchange.vendor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.constant.VendorInfo;
import com.telnevia.exchange.entity.LocalUserInfo;
import com.telnevia.exchange.utils.GlobalHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * WeChat login after the WeChat app has answered with a code: the code is exchanged for an access
 * token and openid at WeChat's web sign-in API (address prefix CGI_release), the profile is read
 * with them and saved as the logged-in user, userType 4.
 */
public class WeiXinLogin {
	private Context context;
	
	public WeiXinLogin(Context context) {
		// The entry activity finishes right after handing over the code, so the application
		// context is kept.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Both requests run on a worker thread; the result is saved and announced on the main thread.
	 * A reply with "errcode" (bad code or token) shows auth_failure.
	 */
	public void getWeiXinInfo(final String code) {
		// Read on the caller's thread, before the worker starts.
		final String cgi = context.getString(R.string.CGI_release);
		// Bound to the main looper, so saving and the toasts run on the main thread whichever
		// thread called.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject token = httpGet(cgi + "sns/oauth2/access_token?appid=" + VendorInfo.WeChat_APP_ID
							+ "&secret=" + VendorInfo.WeChat_APP_Secret + "&code=" + code
							+ "&grant_type=authorization_code");
					// A token reply with errcode stands in for the user, so saveUserInfo shows
					// auth_failure without a second request.
					JSONObject user = token.has("errcode") ? token : httpGet(cgi + "sns/userinfo?access_token="
							+ token.getString("access_token") + "&openid=" + token.getString("openid"));
					handler.post(new Runnable() {
						@Override
						public void run() {
							saveUserInfo(token, user);
						}
					});
				} catch (Exception e) {
					// Network and JSON failures are only printed. No toast appears and the user
					// stays logged out.
					System.out.println("WeiXin login exception: " + e.toString());
				}
			}
		}).start();
	}
	
	private void saveUserInfo(JSONObject token, JSONObject user) {
		// This is the token reply itself when the token request failed.
		if (user.has("errcode")) {
			Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		LocalUserInfo userInfo = new LocalUserInfo();
		userInfo.screen_name = user.optString("nickname");
		userInfo.userLocation = user.optString("city");
		userInfo.profile_image_url = user.optString("headimgurl");
		// sex is 1 for male and 2 for female; 0 means not given.
		int sex = user.optInt("sex");
		userInfo.gender = sex == 1 ? "男" : sex == 2 ? "女" : "未填写";
		userInfo.userName = user.optString("nickname");
		// QQ is 1, Weibo 2 and phone registration 3; WeChat takes 4.
		userInfo.userType = 4;
		// The openid and the access token come from the token reply, not from the profile.
		userInfo.accessId = token.optString("openid");
		userInfo.accessToken = token.optString("access_token");
		userInfo.email = "未填写";
		userInfo.phone = "未填写";
		userInfo.birthday = "未填写";
		GlobalHelper.saveLoginedUserInfo(context, userInfo);
		Toast.makeText(context, R.string.auth_success, Toast.LENGTH_SHORT).show();
		// The user is saved before the broadcast, so receivers of USERINFO_UPDATE read the new
		// user.
		GlobalHelper.broadcastFlag(context, IntentActionInfo.USERINFO_UPDATE);
	}
	
	private static JSONObject httpGet(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read reports the end of the stream with -1.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		// The body is decoded as UTF-8 so Chinese nicknames come through intact.
		return new JSONObject(out.toString("UTF-8"));
	}
}
