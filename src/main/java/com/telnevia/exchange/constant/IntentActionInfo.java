/*
 * Holds int codes for actions, categories, order states, list click events, publish types and
 * server URL choices, read by code that switches on them, such as a Handler reading Message.what.
 * Codes in a group share high digits and differ in the low part. Within a group the values do not
 * follow declaration order, so look each one up by name. As compile-time constants they are copied
 * into the code that uses them, which must be rebuilt when a value changes.
 */
package com.telnevia.exchange.constant;

public class IntentActionInfo {
	
	public static final int ACTIONINFO_NONE = 0x00FFFFFF;
	public static final int ACTIONINFO_SEARCH_GOODS = 0x00AA0001;
	public static final int ACTIONINFO_SEARCH_MOVIE = 0x00AA0002;
	public static final int ACTIONINFO_SEARCH_SHOW  = 0x00AA0003;
	
	public static final int ACTIONINFO_GOODS		= 0x00AAA001;
	public static final int ACTIONINFO_GOODS_IN		= 0x00AAA002;
	public static final int ACTIONINFO_GOODS_OUT	= 0x00AAA003;
	
	public static final int ACTIONINFO_ADDRESS_ADD	= 0x00BBB001;
	public static final int ACTIONINFO_ADDRESS_EDIT	= 0x00BBB002;
	public static final int ACTIONINFO_ADDRESS_NEW	= 0x00BBB003;

	public static final int USER_LOGIN  = 0x00BBBBA0;
	public static final int USERINFO_UPDATE = 0x00BBBBA1;
	
	
	///////////////////////品种ID//////////////////////////////
	public static final int CATEGORY_NOG		= 0x00FFFF01;
	/**
	 * Declared before CATEGORY_ALL but valued one above it.
	 */
	public static final int CATEGORY_DIS		= 0x00FFFF03;
	public static final int CATEGORY_ALL		= 0x00FFFF02;
	/**
	 * The same-city code and the three distance codes are consecutive, so a range test from
	 * CATEGORY_SAMECITY to CATEGORY_10000MI covers all four.
	 */
	public static final int CATEGORY_SAMECITY	= 0x00FFFF20;
	public static final int CATEGORY_1000MI		= 0x00FFFF21;
	public static final int CATEGORY_5000MI		= 0x00FFFF22;
	public static final int CATEGORY_10000MI	= 0x00FFFF23;
	
	public static final int CATEGORY_DISTANCE	= 0x00FFFF40;
	public static final int CATEGORY_PUBLISH	= 0x00FFFF41;
	public static final int CATEGORY_PRICE		= 0x00FFFF42;
	public static final int CATEGORY_POPULAR	= 0x00FFFF43;
	public static final int CATEGORY_DEFAULT	= 0x00FFFF44;
	
	public static final int CATEGORY_CALENDA	= 0x00FFFF50;
	
	public static final int CATEGORY_USER_GOODS		= 0x00FFFF60;
	public static final int CATEGORY_USER_GOODS_IN	= 0x00FFFF61;
	public static final int CATEGORY_USER_GOODS_OUT	= 0x00FFFF62;
	public static final int CATEGORY_USER_FAVORITE	= 0x00FFFF63;
	
	////////////////////文章搜索ID//////////////////////////////
	public static final int CHOICE_SAME_CITY  		= 0x00FFFFC1;
	
	////////////////////推送TTS////////////////////////////////
	public static final int MESSAGE_GOODS_DETAILS	= 0x00FFFF51;
	/**
	 * These share the 0x00FFFF prefix with the category codes and sit just after CATEGORY_CALENDA,
	 * so codes of both kinds must stay distinct wherever they reach the same switch.
	 */
	public static final int MESSAGE_PUBLISH_CARDS	= 0x00FFFF52;
	public static final int MESSAGE_PUBLISH_TICKETS	= 0x00FFFF53;
	public static final int MESSAGE_PUBLISH_OTHERS	= 0x00FFFF54;
	
	///////////////////////订单状态ID///////////////////////////
	public static final int ORDER_STATUS_DELIVERYING= 0xA00000;//发货中
	public static final int ORDER_STATUS_RECEPTING	= 0xA00001;//收货中
	public static final int ORDER_STATUS_PAYMENT	= 0xA00002;//获取待付款数据
	public static final int ORDER_STATUS_CANCE		= 0xA00003;//获取已取消订单
	/**
	 * CANCE, DONE and QUERY all equal 0xA00003, so a switch can list only one of them as a case
	 * label, and a comparison against any one of them matches all three.
	 */
	public static final int ORDER_STATUS_DONE		= 0xA00003;//获取已完成订单
	public static final int ORDER_STATUS_QUERY		= 0xA00003;//获取已完成订单
	
	///////////////////////列表项点击事件ID/////////////////////
	public static final int EVENT_FAVORITE_CLICKED	= 0xEEFF01;//share或评论
	/**
	 * List rows send these as Message.what with the row position in arg1, as TicketShowListAdapter
	 * does with EVENT_TICKETSHOW_DESC_CLICKED.
	 */
	public static final int EVENT_COMMENTS_CLICKED	= 0xEEFF02;//共用订单评论
	public static final int EVENT_SHARE_CLICKED		= 0xEEFF03;//共用订单分享
	public static final int EVENT_DELETE_CLICKED	= 0xEEFF04;//共用订单删除
	public static final int EVENT_EDIT_CLICKED		= 0xEEFF05;//共用订单修改
	public static final int EVENT_ACTION_CLICKED	= 0xEEFF06;//团购/抵价券/券换券/卡换卡/换物/卡券转让/
	public static final int EVENT_PHONE_CLICKED		= 0xEEFF08;//订单/用户联系方式
	public static final int EVENT_SHORTMESSAGE_CLICKED	= 0xEEFF07;//订单短信
	public static final int EVENT_STATE_CLICKED		= 0xEEFF09;//订单状态
	public static final int EVENT_PAY_CLICKED		= 0xEEFF0A;//订单付款
	public static final int EVENT_PUBLISHERICON_CLICKED	= 0xEEFF0B;//发布者头像
	public static final int EVENT_NOPAY_CLICKED		= 0xEEFF0E;//未付款
	public static final int EVENT_SHELF_SWITCH_CLICKED	= 0xEEFF0D;//上/下架
	public static final int EVENT_GOODS_TITLE_CLICKED	= 0xEEFF0F;//商品名称
	/**
	 * With this code, all fifteen values from 0xEEFF01 to 0xEEFF0F are taken, so a new event code
	 * must lie outside that range, for example 0xEEFF10.
	 */
	public static final int EVENT_TICKETSHOW_DESC_CLICKED	= 0xEEFF0C;//演出简介/电影简介
	
	///////////////////////发布票务信息ID////////////////////////
	public static final int	PUBLISH_EntranceTickets	= 0xCCCC01;//门票
	/**
	 * Publish codes run from 0xCCCC01 to 0xCCCC04 and purchase codes from 0xCCFF01 to 0xCCFF02, so
	 * the two sets cannot collide.
	 */
	public static final int	PUBLISH_CARDS			= 0xCCCC02;//卡
	public static final int PUBLISH_TICKETS			= 0xCCCC03;//票
	public static final int PUBLISH_OTHERS			= 0xCCCC04;//其他
	
	///////////////////////发布购买投票ID////////////////////////
	public static final int	PURCHASE_GOODS_CARD		= 0xCCFF01;//卡发布购买
	public static final int	PURCHASE_GOODS_TICKET	= 0xCCFF02;//票发布购买
	
	////////////////////////服务器URL ID/////////////////////////
	public static final int SERVER_URL_GENERAL_RECOMM = 0xDDEE01;
	/**
	 * General server URL codes use 0xDDEE and goods search codes use 0xDDDD, which keeps the two
	 * sets distinct.
	 */
	public static final int SERVER_URL_GENERAL_MESSAGE= 0xDDEE02;//消息信息
	public static final int SERVER_URL_GENERAL_GOODS = 0xDDEE03;//搜索的商品项和分享的商品项
	public static final int SERVER_URL_GENERAL_POPTICKET= 0xDDEE04;//热门票务信息
	public static final int SERVER_URL_GENERAL_BRANDALL= 0xDDEE05;//品牌点折券
	public static final int SERVER_URL_GENERAL_DISCOUNT= 0xDDEE06;//商家点折券信息
	
	/**
	 * Calendar is declared first but holds 0xDDDD02, while nearby holds 0xDDDD01.
	 */
	public static final int SERVER_URL_GOODS_CALENDAR = 0xDDDD02;//产品搜索URL(黄历)
	public static final int SERVER_URL_GOODS_NEARBY = 0xDDDD01;//产品搜索URL(附近)
	public static final int SERVER_URL_GOODS_CATEGORY = 0xDDDD03;//产品搜索URL(品种)
	public static final int SERVER_URL_GOODS_FAVORITE = 0xDDDD04;//产品搜索URL(收藏)
	public static final int SERVER_URL_GOODS_BUY= 0xDDDD05;//产品搜索URL(购买的东西)
	public static final int SERVER_URL_GOODS_SELLED = 0xDDDD06;//产品搜索URL(售出的东西)
	public static final int SERVER_URL_GOODS_TOSELL = 0xDDDD07;//产品搜索URL(我要卖的东西)
	
	////////////////////////商品详情显示摘要ID////////////////////
	public static final int DETAILS_SUMMARY_GOODS	= 0xAAAA01;//商品信息
	public static final int DETAILS_SUMMARY_DISCOUNT= 0xAAAA02;//优惠信息
}
