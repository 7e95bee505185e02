package com.telnevia.exchange.entity;

import java.io.Serializable;

/**
 * What GoodsDetails hands to PurchaseGoods (the "goodsInfo" extra) and to sharing. counter is
 * the most and counterLimited the least that may be bought; texts are ready to show (price
 * "￥12.5", discount "8.5 折", expire "还剩N天"). The three arrays run in parallel, one entry
 * per transport way: its id, the offline address (offline only) and the fee in yuan (express only).
 */
public class PurchaseGoodsItemInfo implements Serializable {
	/**
	 * Serializable so it can travel as an Intent extra; every field must stay serializable.
	 */
	private String goodsId;
	/**
	 * The upper bound of the quantity the buyer may pick, with counterLimited as the lower bound.
	 */
	private int counter;
	private int counterLimited;
	private String goodsDesc;
	/**
	 * A display text such as "￥12.5", not a number.
	 */
	private String goodsPrice;
	private String goodsTitle;
	private String goodsTime;
	private String goodsDiscount;
	private String goodsExpire;
	private String goodsIcon;
	/**
	 * Same length as offLineAddress and transportFee; entry i of each describes one transport way.
	 * The arrays are public and written directly.
	 */
	public String[] transportId;
	public String[] offLineAddress;
	/**
	 * In yuan, unlike the cents sent when publishing.
	 */
	public float[] transportFee;
	
	public String getGoodsId() {
		return goodsId;
	}
	
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	
	public int getCounter() {
		return counter;
	}
	
	public void setCounter(int counter) {
		this.counter = counter;
	}
	
	public int getCounterLimited() {
		return counterLimited;
	}
	
	public void setCounterLimited(int counterLimited) {
		this.counterLimited = counterLimited;
	}
	
	public String getGoodsDesc() {
		return goodsDesc;
	}
	
	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}
	
	public String getGoodsPrice() {
		return goodsPrice;
	}
	
	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	
	public String getGoodsTitle() {
		return goodsTitle;
	}
	
	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}
	
	public String getGoodsTime() {
		return goodsTime;
	}
	
	public void setGoodsTime(String goodsTime) {
		this.goodsTime = goodsTime;
	}
	
	public String getGoodsDiscount() {
		return goodsDiscount;
	}
	
	public void setGoodsDiscount(String goodsDiscount) {
		this.goodsDiscount = goodsDiscount;
	}
	
	public String getGoodsExpire() {
		return goodsExpire;
	}
	
	public void setGoodsExpire(String goodsExpire) {
		this.goodsExpire = goodsExpire;
	}
	
	public String getGoodsIcon() {
		return goodsIcon;
	}
	
	public void setGoodsIcon(String goodsIcon) {
		this.goodsIcon = goodsIcon;
	}
}
