/*
 * Holds one trip: address, time and coordinates at the start and at the end, plus mileage, average
 * speed and duration. Every value is a string as received. Mileage, speed and duration have
 * setters but no getters, and are read only through getHintText, which joins them into one display
 * line with DecimalUtil.
 */
package com.jalnovo.carassistant.model;

import com.jalnovo.carassistant.utils.DecimalUtil;

/**
 * 行程
 */
public class TravelInfo {

	private String startAddr;
	private String startTime;
	/**
	 * Coordinates are kept as text, so any map or distance use must parse them first.
	 */
	private String startBlat;
	private String startBlng;
	private String endAddr;
	private String endTime;
	private String endBlat;
	private String endBlng;
	private String mileage;	//里程（公里）
	private String speed;	//平均速度
	private String time;	//用时（分钟）

	public String getStartAddr() {
		return startAddr;
	}

	public void setStartAddr(String startAddr) {
		this.startAddr = startAddr;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartBlat() {
		return startBlat;
	}

	public void setStartBlat(String startBlat) {
		this.startBlat = startBlat;
	}

	public String getStartBlng() {
		return startBlng;
	}

	public void setStartBlng(String startBlng) {
		this.startBlng = startBlng;
	}

	public String getEndAddr() {
		return endAddr;
	}

	public void setEndAddr(String endAddr) {
		this.endAddr = endAddr;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndBlat() {
		return endBlat;
	}

	public void setEndBlat(String endBlat) {
		this.endBlat = endBlat;
	}

	public String getEndBlng() {
		return endBlng;
	}

	public void setEndBlng(String endBlng) {
		this.endBlng = endBlng;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * 行程的里程、用时、均速
	 */
	public String getHintText() {
		// Mileage and speed both go through priceFormat2 and the duration through getShowTime, so
		// the KM and KM/h units are fixed here and the number formatting is left to DecimalUtil.
		return "里程" + DecimalUtil.priceFormat2(mileage) + "KM  用时" + DecimalUtil.getShowTime(time)
				+ "  均速" + DecimalUtil.priceFormat2(speed) + "KM/h";
	}

}
