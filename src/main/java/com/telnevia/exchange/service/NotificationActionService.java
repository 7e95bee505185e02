/*
 * Handles a login broadcast by sending the user's third-party login data to the server and saving
 * the returned token and user id. onReceive installs a GlobalHelper callback before calling
 * enPackageUserData2Send, so the response handler is in place when httpServer posts the request.
 * The received context is kept in mContext so the callback can use it when saving.
 */
package com.telnevia.exchange.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.model.UserProfileInfo;
import com.telnevia.exchange.utils.GlobalHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login receiver. Only the code USERINFO_UPDATE in the "USER_LOGIN" extra triggers any work.
 */
public class NotificationActionService extends BroadcastReceiver {
	
	private Context mContext = null;
	
	// 打包用户数据并发送第三方登录请求
	private void enPackageUserData2Send(Context cxt) {
		UserProfileInfo userInfo = GlobalHelper.enPackageLoginData(cxt);
		try {
			
		    // Builds {"phone": device fields, "third": account fields} from the packed login data;
		    // ctime and time are fixed strings, not the current time.
		    final JSONObject infoList = new JSONObject();
		    
		    final JSONObject phone = new JSONObject();
		    phone.put("w", userInfo.getW());
		    phone.put("h", userInfo.getH());
		    phone.put("uid", userInfo.getUid());
		    phone.put("system", "android");
		    phone.put("model", userInfo.getModel());
		    phone.put("version", userInfo.getVersion());
		    phone.put("ctime", "2015-7-10");
		    phone.put("channel", userInfo.getChannle());
		    
		    final JSONObject third = new JSONObject();
		    third.put("uuid", userInfo.getUuid());
		    third.put("headUrl", userInfo.getHeadUrl());
		    third.put("name", userInfo.getName());
		    third.put("type", userInfo.getType());
		    third.put("time", "2015-08-09");
		    // 两个list装为一个list
		    infoList.put("phone", phone);
		    infoList.put("third", third);
		    // 请求服务器
		    final String url = new StringBuilder(cxt.getString(R.string.base_url)).
					   append(cxt.getString(R.string.third_user_login_url)).
					   toString();
		    // The URL joins base_url and third_user_login_url from resources; any failure while
		    // building or sending is caught and only printed.
		    GlobalHelper.httpServer(cxt, url, infoList);
		} catch (Exception e) {
			System.out.println("Thirdpart user login exception info is: " + e.toString());
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 根据动作请求服务
		mContext = context;
		switch (intent.getExtras().getInt("USER_LOGIN")) {
		// 用户登录
		case IntentActionInfo.USERINFO_UPDATE:
			// 设置回调函数，保存token
			GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {
				@Override
				public void onRespSuccess(JSONObject response) {
					System.out.println("Login success !!!");
					try {
						// Expects a token field and a data object with an id; if either is
						// missing, the JSONException is printed and nothing is saved.
						String token = response.getString("token");
						String userId = response.getJSONObject("data").getString("id");
						// 存储token和userId信息
						GlobalHelper.saveServerUserIdAndToken(mContext, userId, token);
						System.out.println("userId is :::: " + userId + "\n");
					} catch (JSONException e) {
						System.out.println(e.toString());
					}
				}

				@Override
				public void onRespFail(JSONObject errorResponse) {
					System.out.println("Login in failure !!!!############!!!!!");
				}
			});
			enPackageUserData2Send(context);
			break;
		default:
			break;
		}
	}

}
