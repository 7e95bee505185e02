// Stand-in for the Weibo SDK (not the real SDK): a share answers done (ERR_OK) by starting the sharing activity
// again (SINGLE_TOP, so its onNewIntent runs) with the answer in the Intent; handleWeiboResponse reads it back.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
	private static final String ERR_CODE = "weibo_standin_errcode";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean sendRequest(Activity activity, String text) {
				Log.d("Weibo-StandIn", "share " + text);
				activity.startActivity(new Intent(activity, activity.getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(ERR_CODE, WBConstants.ErrorCode.ERR_OK));
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
