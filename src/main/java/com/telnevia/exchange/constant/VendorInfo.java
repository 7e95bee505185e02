/*
 * Compile-time strings and numbers for the app: its display name and description, image size
 * values, and app credentials for WeChat, Weibo and QQ. It also holds the Weibo OAuth redirect,
 * scope and user-info endpoint, and a message for when no user is signed in.
 */
package com.telnevia.exchange.constant;

public class VendorInfo {
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String APP_NAME = "卡票帮";
	public static final String APP_DESC = "卡票帮是一款专注于卡券转让的社区平台，基于地理位置，让用户随时随地找到更多卡票转让以及优惠信息。";
	public static final int GOODS_SIZE = 100;
	/**
	 * Paired with GOODS_SIZE_Y: 640 by 768 is a 5:6 width-to-height ratio.
	 */
	public static final int GOODS_SIZE_X = 640;
	public static final int GOODS_SIZE_Y = 768;
	public static final int THUMB_SIZE = 80;
	public static final String WeChat_APP_ID="YOUR_WECHAT_APP_ID";
	public static final String WeChat_APP_Secret="YOUR_WECHAT_APP_SECRET";

	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
	/**
	 * One comma-separated string with no spaces, naming eight permissions.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    
	public static final String QQ_APP_ID="YOUR_QQ_APP_ID";
	public static final String QQ_APP_KEY="YOUR_QQ_APP_KEY";
	public static final String GET_USERINFO = "https://api.weibo.com/2/users/show.json";

    public static final String NO_USER_LOGINED = "no user logined";
}
