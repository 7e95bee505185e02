/*
 * Handles the reply to a QQ user-info request and turns a successful reply into a saved
 * LocalUserInfo. Each of the three IUiListener callbacks posts a message to mHandler, and
 * handleMessage does the work on that handler's thread. On completion it reads nickname, city,
 * figureurl_1 and gender, stores them together with the openid and access token given to the
 * constructor, broadcasts USERINFO_UPDATE and calls GlobalHelper.back. On error or cancel it shows
 * a toast. After cancel() is called, no callback posts anything.
 */
package com.telnevia.exchange.vendor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.entity.LocalUserInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUIListener implements IUiListener {
	private Context mContext;
	private String mScope;
	
	private String openid;
	private String accessToken;
	
	private static final int ON_COMPLETE = 0;
	private static final int ON_ERROR = 1;
	private static final int ON_CANCEL = 2;
	/**
	 * Set only by cancel() and never cleared, and checked by all three callbacks before they post.
	 */
	private boolean mIsCaneled;
	
	public BaseUIListener(Context context) {
		this.mContext = context;
	}
	
	public BaseUIListener(Context context, String scope) {
		this.mContext = context;
		this.mScope = scope;
	}
	
	public BaseUIListener(Context context,String scope, String openid, String accessToken) {
		this(context, scope);
		this.openid = openid;
		this.accessToken = accessToken;
	}
	
	public void cancel() {
		mIsCaneled = true;
	}
	
	public void onComplete(Object response) {
		if(!mIsCaneled) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_COMPLETE;
			msg.obj = response;
			mHandler.sendMessage(msg);
		} 
	}
	
	public void onError(UiError e) {
		if(!mIsCaneled) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_ERROR;
			msg.obj = e;
			mHandler.sendMessage(msg);
		}
	}
	
	
	
	public void onCancel() {
		if(!mIsCaneled) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_CANCEL;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * This field initializer runs during construction, so the handler is bound to the Looper of
	 * the thread that builds the listener.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case ON_COMPLETE:
				// The cast expects onComplete to have received a JSONObject. If any of the keys
				// read below is missing, a JSONException shows auth_failure and nothing is saved.
				JSONObject response = (JSONObject) msg.obj;
				System.out.println(response.toString());
				try {
					LocalUserInfo userInfo = new LocalUserInfo();
					userInfo.screen_name = response.getString("nickname");
					userInfo.userLocation = response.getString("city");
					userInfo.profile_image_url = response.getString("figureurl_1");
					userInfo.gender = response.getString("gender");
					
					userInfo.userName = response.getString("nickname");
					// QQ accounts are stored with type 1, while WeiBoLogin stores type 2.
					userInfo.userType = 1;
					userInfo.accessId = openid;
					userInfo.accessToken = accessToken;
					userInfo.email = "未填写";
					userInfo.phone = "未填写";
					userInfo.birthday = "未填写";
					
					System.out.println("UserInfo is: nickName= " + userInfo.screen_name
							+ " location= " + userInfo.userLocation + "\n sex= " + userInfo.gender
							+ " headimg= " + userInfo.profile_image_url + "\n userName= " 
							+ userInfo.userName + " accessId= " + userInfo.accessId);
					GlobalHelper.saveLoginedUserInfo(mContext, userInfo);									
					GlobalHelper.broadcastFlag(mContext, IntentActionInfo.USERINFO_UPDATE);
					// mContext is cast to Activity here, so this listener must be built with an
					// Activity context.
					GlobalHelper.back((Activity)mContext);
				} catch (JSONException e) {
					Toast.makeText(mContext, R.string.auth_failure, Toast.LENGTH_SHORT).show();
				}
				
				break;
			case ON_ERROR:
				UiError error = (UiError) msg.obj;
				Toast.makeText(mContext, R.string.auth_failure, Toast.LENGTH_SHORT).show();
				break;
			case ON_CANCEL:
				Toast.makeText(mContext, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
}
