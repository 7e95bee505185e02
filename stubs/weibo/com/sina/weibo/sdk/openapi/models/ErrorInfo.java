// Stand-in for the Weibo SDK (not the real SDK): an error message from a WeiboException, shown as it came.
package com.sina.weibo.sdk.openapi.models;

public class ErrorInfo {
	private String message;

	public static ErrorInfo parse(String message) {
		ErrorInfo info = new ErrorInfo();
		info.message = message;
		return info;
	}

	@Override
	public String toString() {
		return message;
	}
}
