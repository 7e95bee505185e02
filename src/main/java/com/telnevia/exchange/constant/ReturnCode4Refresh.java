/*
 * Integer codes kept as int constants, grouped by high byte (0xDD, 0xBB, 0xCC and 0xFF). Every
 * value here is distinct, so any two can share one switch without clashing.
 */
package com.telnevia.exchange.constant;

public class ReturnCode4Refresh {

	public static final int UPGRADEDIALOGNOTIFY = 0xDD01;
	public static final int NOUPGRADELATEST = 0xDD02;
	/**
	 * Its value 0xDD06 sits between 0xDD02 and 0xDD03 in the listing, so source order is not
	 * numeric order; check the whole 0xDD0x run before choosing a new code.
	 */
	public static final int CITYLIST2LOCATE = 0xDD06;
	public static final int UPGRADEDOWNLOAD = 0xDD03;
	public static final int UPGRADINGSHOW = 0xDD04;
	public static final int USERINFO2UPATE =0xDD05;
	public static final int USERNAMEUPDATE = 0xDD07;
	public static final int USERSEXUPDATE = 0xDD08;
	public static final int USEREMAILUPATE = 0xDD09;
	public static final int USERPHONEUPDATE = 0xDD0A;
	public static final int USERDETAILUPDATE = 0xDD0B;
	
	public static final int DEFAULTCODE = 0xFFFF;
	public static final int GOODSITEMDATA = 0xBB01;

	public static final int CASE_CAMERA = 0xCC01;
	public static final int CASE_VIDEO = 0xCC02;
	public static final int NONE = 0xDDA0;
	
	public static final int PHOTOHRAPH = 0xDDA1;
	public static final int PHOTOZOOM = 0xDDA2;
	public static final int PHOTORESOULT = 0xDDA3;
	public static final int PHOTOTAKE = 0xDDA4;
	public static final int PHOTOFINAL = 0xDDA5;
	
	public static final int PAYMENT_MODE = 0xDDBB;
	public static final int ADDRESS_SELECT = 0xDDBC;
}
