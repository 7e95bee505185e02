// Stand-in for the Weibo SDK (not the real SDK): a share answer (see WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
