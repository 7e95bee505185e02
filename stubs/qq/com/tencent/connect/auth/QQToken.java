// Stand-in for the QQ SDK (not the real SDK): the sign-in state Tencent keeps.
package com.tencent.connect.auth;

public class QQToken {
	private final String openId;
	private final String accessToken;
	private final long expiresTime;

	public QQToken(String openId, String accessToken, long expiresTime) {
		this.openId = openId;
		this.accessToken = accessToken;
		this.expiresTime = expiresTime;
	}

	public String getOpenId() {
		return openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresTime;
	}
}
