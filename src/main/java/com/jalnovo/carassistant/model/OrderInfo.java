/*
 * Holds one service-package order, with every field stored as a string: ids, trade number, payment
 * way and state, prices, times, and the package's name, prices and months. Three methods turn
 * stored codes into display values: getPayStateText and getPayStateTextColor read orderState, and
 * getPayWayText reads payWay. Many bookkeeping fields, such as the ids, creator and updater, can
 * only be set.
 */
package com.jalnovo.carassistant.model;

import android.graphics.Color;

/**
 * 订单
 */
public class OrderInfo {

	private String id;
	private String clientUserId;
	private String spId;
	private String deviceId;
	private String outTradeNo;
	private String payWay;	//支付方式
	private String orderPrice;
	private String orderState;	//订单状态
	private String orderTime;
	private String payTime;
	private String createTime;
	private String createUser;
	private String updateTime;
	private String updateUser;
	private String terminal;
	private String carnumber;
	private String loginName;
	private String name;
	private String spName;
	private String spDisPrice;
	/**
	 * validMonth and giveMonth are strings, so any month arithmetic has to parse them first.
	 */
	private String validMonth;
	private String spPrice;
	private String giveMonth;
	private String remark;
	private String spState;

	public void setId(String id) {
		this.id = id;
	}

	public void setClientUserId(String clientUserId) {
		this.clientUserId = clientUserId;
	}

	public void setSpId(String spId) {
		this.spId = spId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getCarnumber() {
		return carnumber;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpName() {
		return spName;
	}

	public void setSpName(String spName) {
		this.spName = spName;
	}

	public String getSpDisPrice() {
		return spDisPrice;
	}

	public void setSpDisPrice(String spDisPrice) {
		this.spDisPrice = spDisPrice;
	}

	public String getValidMonth() {
		return validMonth;
	}

	public void setValidMonth(String validMonth) {
		this.validMonth = validMonth;
	}

	public String getSpPrice() {
		return spPrice;
	}

	public void setSpPrice(String spPrice) {
		this.spPrice = spPrice;
	}

	public String getGiveMonth() {
		return giveMonth;
	}

	public void setGiveMonth(String giveMonth) {
		this.giveMonth = giveMonth;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSpState(String spState) {
		this.spState = spState;
	}

	/**
	 * 支付状态：1待支付 2已支付 3已取消
	 */
	public String getPayStateText() {
		// The literal is compared first, so a null orderState falls through to the empty string
		// instead of throwing; "2" gives 已支付, while "4" or null give "".
		if ("1".equals(orderState)) {
			return "待支付";
		} else if ("2".equals(orderState)) {
			return "已支付";
		} else if ("3".equals(orderState)) {
			return "已取消";
		}
		return "";
	}

	/**
	 * Orange is used for "1" and green for "2"; every other value, including "3" and null, gets
	 * grey, so cancelled orders share that colour with unknown codes.
	 */
	public int getPayStateTextColor() {
		if ("1".equals(orderState)) {
			// The colour is parsed on every call, and each literal is a valid #RRGGBB string.
			return Color.parseColor("#FF8800");
		} else if ("2".equals(orderState)) {
			return Color.parseColor("#37B34A");
		}
		return Color.parseColor("#909090");
	}

	/**
	 * 支付方式：1微信支付 2支付宝
	 */
	public String getPayWayText() {
		// The same null-safe comparison is used here; any code other than "1" or "2" gives an
		// empty label.
		if ("1".equals(payWay)) {
			return "微信支付";
		} else if ("2".equals(payWay)) {
			return "支付宝";
		}
		return "";
	}

}
