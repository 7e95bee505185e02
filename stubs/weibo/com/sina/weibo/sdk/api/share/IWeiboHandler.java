// Stand-in for the Weibo SDK (not the real SDK): the app's receiver of a share answer.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
