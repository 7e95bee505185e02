/*
 * On any received broadcast, registers this app with WeChat under Constants.APP_ID; the API object
 * is created without an app id and bound by registerApp.
 */
package com.telnevia.exchange.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI mMsgApi = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		mMsgApi.registerApp(Constants.APP_ID);
	}
}
