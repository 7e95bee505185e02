/*
 * Receives the QQ login result. On success it reads openid and access_token, then starts a
 * user-info request whose BaseUIListener saves the profile. mTencent is static: it is created
 * once, with the first context passed in, and shared by every later instance.
 */
package com.telnevia.exchange.vendor;

import android.content.Context;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin implements IUiListener {
	public static Tencent mTencent;
	private Context context;
	private String url = "https://graph.qq.com/user/get_user_info";

	public QQLogin(Context context) {
		this.context = context;
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}
	}
	
	@Override
	public void onComplete(Object response) {
		// A null response, or a JSON object with no keys, shows auth_failure and stops before any
		// user-info request is made.
		if (null == response) {
			Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		JSONObject jsonResponse = (JSONObject) response;
		if (null != jsonResponse && jsonResponse.length() == 0) {
			Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Toast.makeText(context,R.string.auth_success, Toast.LENGTH_SHORT).show();
		String openID = null;
		String accessToken = null;
		// A missing openid leaves both values null, and a missing access_token leaves only the
		// token null; in either case the flow still goes on to doComplete and getUserInfo.
		try {
			openID = jsonResponse.getString("openid");
			accessToken = jsonResponse.getString("access_token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		doComplete(jsonResponse);
		getUserInfo(openID,accessToken);
	}
	
	private void getUserInfo(String openId, String accessToken){
        // The request uses the token held by mTencent; openId and accessToken are passed into the
        // listener only so they can be saved with the profile.
        UserInfo userInfo = new UserInfo(context, mTencent.getQQToken());      
        BaseUIListener mBaseUIListener = new BaseUIListener(context, "all",openId, accessToken);  
        userInfo.getUserInfo(mBaseUIListener);  
    }  

	/**
	 * Empty hook that runs before the user-info request; a subclass can override it to see the raw
	 * login response.
	 */
	protected void doComplete(JSONObject values) {
	}
	
	@Override
	public void onError(UiError e) {
		Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_SHORT)
				.show();
	}

}
