// Stand-in for the Weibo SDK (not the real SDK): the app key, redirect address and scope of a sign-in (unused by the stand-in).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
