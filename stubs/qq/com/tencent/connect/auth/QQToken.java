// Stand-in for the QQ SDK (not the real SDK): the sign-in state Tencent keeps.
package com.tencent.connect.auth;

public class QQToken {
	private final String accessToken;
	private final long expiresTime;

	public QQToken(String accessToken, long expiresTime) {
		this.accessToken = accessToken;
		this.expiresTime = expiresTime;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresTime;
	}
}
