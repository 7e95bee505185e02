// Stand-in for the Weibo SDK (not the real SDK): the app's handle on Weibo sharing (see WeiboShareSDK).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

	// For utils.SocialShare: shares the text; the answer comes back to the activity's onNewIntent.
	boolean sendRequest(Activity activity, String text);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
