/*
 * Holds the WeChat merchant number, API key and app id as shared constants; AppRegister reads
 * APP_ID when registering.
 */
package com.telnevia.exchange.payment;

public class Constants {
	
	// ----------------------------
	
	// 商户号
	public static final String MCH_ID = "YOUR_MCH_ID";
	// 密钥
	public static final String API_KEY = "YOUR_API_KEY";
	
	// ----------------------------
	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	// ----------------------------

}
