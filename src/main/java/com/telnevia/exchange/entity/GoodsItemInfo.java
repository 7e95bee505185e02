package com.telnevia.exchange.entity;

/**
 * Plain holder for one goods listing; setters store what they get with no check, and goodsImage is
 * a public field with no accessor.
 */
public class GoodsItemInfo{
	private String goodsTitle;
	private String goodsPeriod;
	/**
	 * Held as float, matching the FLOAT goods_price column, unlike the String price fields in
	 * OrderItemInfo.
	 */
	private float goodsPrice;
	private String goodsAttr;
	private String goodsLocation;
	private String ownerAddress;
	private String ownerDistance;
	/**
	 * Stored as int, so a count above Integer.MAX_VALUE wraps around.
	 */
	private int lookedNum;
	private String state;
	private String nextState;
	private String goodsValue;
	private String expireTime;
	private String goodsId;
	private String goodsCategory;
	/**
	 * Name keeps its spelling so accessor names stay as they are.
	 */
	private String goodsDiscription;
	private String goodsIcon;
	private String ownerIcon;
	public  String[] goodsImage;
	/**
	 * tag is a free int whose meaning is set by callers.
	 */
	private int tag;
	/**
	 * @return the goodsId
	 */
	public String getGoodsId() {
		return goodsId;
	}
	/**
	 * @param goodsId the goodsId to set
	 */
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	/**
	 * @return the tag
	 */
	public int getTag() {
		return tag;
	}
	/**
	 * @param tag the tag to set
	 */
	public void setTag(int tag) {
		this.tag = tag;
	}
	/**
	 * @return the goodsTitle
	 */
	public String getGoodsTitle() {
		return goodsTitle;
	}
	/**
	 * @param goodsTitle the goodsTitle to set
	 */
	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}
	/**
	 * @return the goodsIcon
	 */
	public String getGoodsIcon() {
		return goodsIcon;
	}
	/**
	 * @param goodsIcon the goodsIcon to set
	 */
	public void setGoodsIcon(String goodsIcon) {
		this.goodsIcon = goodsIcon;
	}
	/**
	 * @return the goodsPeriod
	 */
	public String getGoodsPeriod() {
		return goodsPeriod;
	}
	/**
	 * @param goodsPeriod the goodsPeriod to set
	 */
	public void setGoodsPeriod(String goodsPeriod) {
		this.goodsPeriod = goodsPeriod;
	}
	/**
	 * @return the goodsLocation
	 */
	public String getGoodsLocation() {
		return goodsLocation;
	}
	/**
	 * @param goodsLocation the goodsLocation to set
	 */
	public void setGoodsLocation(String goodsLocation) {
		this.goodsLocation = goodsLocation;
	}
	/**
	 * @return the ownerAddress
	 */
	public String getOwnerAddress() {
		return ownerAddress;
	}
	/**
	 * @param ownerAddress the ownerAddress to set
	 */
	public void setOwnerAddress(String ownerAddress) {
		this.ownerAddress = ownerAddress;
	}
	/**
	 * @return the expireTime
	 */
	public String getExpireTime() {
		return expireTime;
	}
	/**
	 * @param expireTime the expireTime to set
	 */
	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
	/**
	 * @return the goodsAttr
	 */
	public String getGoodsAttr() {
		return goodsAttr;
	}
	/**
	 * @param goodsAttr the goodsAttr to set
	 */
	public void setGoodsAttr(String goodsAttr) {
		this.goodsAttr = goodsAttr;
	}
	/**
	 * @return the goodsPrice
	 */
	public float getGoodsPrice() {
		return goodsPrice;
	}
	/**
	 * @param goodsPrice the goodsPrice to set
	 */
	public void setGoodsPrice(float goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	/**
	 * @return the goodsValue
	 */
	public String getGoodsValue() {
		return goodsValue;
	}
	/**
	 * @param goodsValue the goodsValue to set
	 */
	public void setGoodsValue(String goodsValue) {
		this.goodsValue = goodsValue;
	}
	/**
	 * @return the lookedNum
	 */
	public int getLookedNum() {
		return lookedNum;
	}
	/**
	 * @param lookedNum the lookedNum to set
	 */
	public void setLookedNum(int lookedNum) {
		this.lookedNum = lookedNum;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * @return the nextState
	 */
	public String getNextState() {
		return nextState;
	}
	/**
	 * @param nextState the nextState to set
	 */
	public void setNextState(String nextState) {
		this.nextState = nextState;
	}
	public String getGoodsCategory() {
		return goodsCategory;
	}
	public void setGoodsCategory(String goodsCategory) {
		this.goodsCategory = goodsCategory;
	}
	public String getOwnerDistance() {
		return ownerDistance;
	}
	public void setOwnerDistance(String ownerDistance) {
		this.ownerDistance = ownerDistance;
	}
	public String getGoodsDiscription() {
		return goodsDiscription;
	}
	public void setGoodsDiscription(String goodsDiscription) {
		this.goodsDiscription = goodsDiscription;
	}
	/**
	 * @return the ownerIcon
	 */
	public String getOwnerIcon() {
		return ownerIcon;
	}
	/**
	 * @param ownerIcon the ownerIcon to set
	 */
	public void setOwnerIcon(String ownerIcon) {
		this.ownerIcon = ownerIcon;
	}
	
}
