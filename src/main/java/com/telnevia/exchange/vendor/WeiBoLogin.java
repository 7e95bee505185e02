/*
 * Runs Weibo login. The constructor builds AuthInfo and an SsoHandler on an Activity context and
 * loads any saved token. When onComplete(Bundle) receives a valid token, it saves the token and
 * requests the user profile through UsersAPI.show. mListener turns that profile into a
 * LocalUserInfo, saves it, broadcasts USERINFO_UPDATE and goes back. mListener reads uid and token
 * from the shared mAccessToken, so that field must still hold the token used for the request when
 * the reply arrives.
 */
package com.telnevia.exchange.vendor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.entity.LocalUserInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

public class WeiBoLogin implements WeiboAuthListener {
	private Context context;
	private AuthInfo mAuthInfo;
	public SsoHandler mSsoHandler;

	private UsersAPI mUserInfo;
	private Oauth2AccessToken mAccessToken;

	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty reply is ignored and nothing is shown.
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);
				LocalUserInfo userInfo = new LocalUserInfo();
				if (user != null) {
					userInfo.screen_name = user.screen_name;
					userInfo.userLocation = user.location;
					userInfo.profile_image_url = user.profile_image_url;
					// "m" is male and "f" female; unknown or absent reads 未填写.
					if ("m".equals(user.gender))
						userInfo.gender = "男";
					else if ("f".equals(user.gender))
						userInfo.gender = "女";
					else
						userInfo.gender = "未填写";
					userInfo.userName = user.name;
					// Weibo accounts are stored with type 2.
					userInfo.userType = 2;
					userInfo.accessId = mAccessToken.getUid();
					userInfo.accessToken = mAccessToken.getToken();
					userInfo.email = "未填写";
					userInfo.phone = "未填写";
					userInfo.birthday = "未填写";
					GlobalHelper.saveLoginedUserInfo(context, userInfo);
					System.out.println(userInfo.toString());
					GlobalHelper.broadcastFlag(context, IntentActionInfo.USERINFO_UPDATE);
					GlobalHelper.back((Activity)context);
				} else {
					// If the reply does not parse into a User, the raw response text is shown as a
					// long toast.
					Toast.makeText(context, response, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e("WeiboAuth", e.getMessage());
			// The exception message is parsed into an ErrorInfo, and that object's text is what
			// the toast shows.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(context, info.toString(), Toast.LENGTH_LONG).show();
		}
		
	};

	public WeiBoLogin(Context context) {
		this.context = context;
		mAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The context is cast to Activity, so this class must be built with an Activity.
		mSsoHandler = new SsoHandler((Activity) context, mAuthInfo);
		mAccessToken = AccessTokenKeeper.readAccessToken(context);
	}

	private void getWeiBoUserInfo(String appkey, Oauth2AccessToken accessToken) {
		mUserInfo = new UsersAPI(context, appkey, accessToken);
		// The uid string is parsed to a long; a value that is not a number throws
		// NumberFormatException before any request is sent.
		long uid = Long.parseLong(accessToken.getUid());
		mUserInfo.show(uid, mListener);
	}

	@Override
	public void onComplete(Bundle values) {
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);

		// An invalid session shows auth_failure, with "code: " and the code value on a new line
		// when the bundle carries a code.
		if (mAccessToken.isSessionValid()) {
			AccessTokenKeeper.writeAccessToken(context, mAccessToken);
			String uid = mAccessToken.getUid();
			String token = mAccessToken.getToken();
			getWeiBoUserInfo("YOUR_WEIBO_APP_KEY",mAccessToken);
		} else {
			String code = values.getString("code");
			String message = context.getString(R.string.auth_failure);
			if (!TextUtils.isEmpty(code)) {
				message = message + "\ncode: " + code;
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void onCancel() {
		Toast.makeText(context, R.string.auth_cancel,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(context, R.string.auth_failure,
				Toast.LENGTH_SHORT).show();
	}

}
