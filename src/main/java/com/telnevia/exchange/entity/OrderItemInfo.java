package com.telnevia.exchange.entity;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so changing fields alters the computed one and
 * breaks reading previously serialized instances.
 */
public class OrderItemInfo implements Serializable{
	
	private String goodsId;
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
	 * Defaults to false until set.
	 */
	private boolean exchangeFlag;
	/**
	 * @return the exchangeFlag
	 */
	public boolean isExchangeFlag() {
		return exchangeFlag;
	}

	/**
	 * @param exchangeFlag the exchangeFlag to set
	 */
	public void setExchangeFlag(boolean exchangeFlag) {
		this.exchangeFlag = exchangeFlag;
	}

	/**
	 * All order amounts, fees, times and phone numbers are kept as String, so callers parse them;
	 * nothing checks their format.
	 */
	private String orderId;
	private String orderPayTime;
	private String orderState;
	private String orderBuyer;
	private String orderBuyerPhone;
	private String orderSeller;
	private String orderSellerPhone;
	private String orderRecepAddress;
	private String orderCode;
	private String orderExchangeCode;
	private String orderTimeStamp;
	private String orderTitle;
	private String orderIcon;
	/**
	 * orderAmount and orderExpressFee are text, not numbers, so adding them needs parsing first.
	 */
	private String orderAmount;
	private String orderExpressFee;

	
	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}
	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	/**
	 * @return the orderPayTime
	 */
	public String getOrderPayTime() {
		return orderPayTime;
	}
	/**
	 * @param orderPayTime the orderPayTime to set
	 */
	public void setOrderPayTime(String orderPayTime) {
		this.orderPayTime = orderPayTime;
	}
	/**
	 * @return the orderState
	 */
	public String getOrderState() {
		return orderState;
	}
	/**
	 * @param orderState the orderState to set
	 */
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	/**
	 * @return the orderBuyer
	 */
	public String getOrderBuyer() {
		return orderBuyer;
	}
	/**
	 * @param orderBuyer the orderBuyer to set
	 */
	public void setOrderBuyer(String orderBuyer) {
		this.orderBuyer = orderBuyer;
	}
	/**
	 * @return the orderBuyerPhone
	 */
	public String getOrderBuyerPhone() {
		return orderBuyerPhone;
	}
	/**
	 * @param orderBuyerPhone the orderBuyerPhone to set
	 */
	public void setOrderBuyerPhone(String orderBuyerPhone) {
		this.orderBuyerPhone = orderBuyerPhone;
	}
	/**
	 * @return the orderSeller
	 */
	public String getOrderSeller() {
		return orderSeller;
	}
	/**
	 * @param orderSeller the orderSeller to set
	 */
	public void setOrderSeller(String orderSeller) {
		this.orderSeller = orderSeller;
	}
	/**
	 * @return the orderSellerPhone
	 */
	public String getOrderSellerPhone() {
		return orderSellerPhone;
	}
	/**
	 * @param orderSellerPhone the orderSellerPhone to set
	 */
	public void setOrderSellerPhone(String orderSellerPhone) {
		this.orderSellerPhone = orderSellerPhone;
	}
	/**
	 * @return the orderRecepAddress
	 */
	public String getOrderRecepAddress() {
		return orderRecepAddress;
	}
	/**
	 * @param orderRecepAddress the orderRecepAddress to set
	 */
	public void setOrderRecepAddress(String orderRecepAddress) {
		this.orderRecepAddress = orderRecepAddress;
	}
	/**
	 * @return the orderCode
	 */
	public String getOrderCode() {
		return orderCode;
	}
	/**
	 * @param orderCode the orderCode to set
	 */
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	/**
	 * @return the orderExchangeCode
	 */
	public String getOrderExchangeCode() {
		return orderExchangeCode;
	}
	/**
	 * @param orderExchangeCode the orderExchangeCode to set
	 */
	public void setOrderExchangeCode(String orderExchangeCode) {
		this.orderExchangeCode = orderExchangeCode;
	}
	/**
	 * @return the orderTimeStamp
	 */
	public String getOrderTimeStamp() {
		return orderTimeStamp;
	}
	/**
	 * @param orderTimeStamp the orderTimeStamp to set
	 */
	public void setOrderTimeStamp(String orderTimeStamp) {
		this.orderTimeStamp = orderTimeStamp;
	}
	/**
	 * @return the orderTitle
	 */
	public String getOrderTitle() {
		return orderTitle;
	}
	/**
	 * @param orderTitle the orderTitle to set
	 */
	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}
	/**
	 * @return the orderIcon
	 */
	public String getOrderIcon() {
		return orderIcon;
	}
	/**
	 * @param orderIcon the orderIcon to set
	 */
	public void setOrderIcon(String orderIcon) {
		this.orderIcon = orderIcon;
	}
	/**
	 * @return the orderAmount
	 */
	public String getOrderAmount() {
		return orderAmount;
	}
	/**
	 * @param orderAmount the orderAmount to set
	 */
	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
	/**
	 * @return the orderExpressFee
	 */
	public String getOrderExpressFee() {
		return orderExpressFee;
	}
	/**
	 * @param orderExpressFee the orderExpressFee to set
	 */
	public void setOrderExpressFee(String orderExpressFee) {
		this.orderExpressFee = orderExpressFee;
	}

}
