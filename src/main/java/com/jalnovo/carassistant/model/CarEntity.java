/*
 * Holds a car's position and state at one moment, per its comment the last position or a track
 * point. Coordinates are doubles, while direction, speed, mileage and times are strings. Many
 * device fields, such as acc, gsm, voltage and the icon strings, can only be set. The class
 * implements Serializable with a fixed serialVersionUID.
 */
package com.jalnovo.carassistant.model;

import java.io.Serializable;

/**
 * 车辆位置与状态（最后位置、轨迹点）
 */
public class CarEntity implements Serializable {

	/**
	 * The version is fixed at 1, so Java serialization accepts data written by any build with the
	 * same value.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String carNumber;
	private String terminal;
	private int deviceType;
	/**
	 * Coordinates are doubles, so an unset position reads 0.0 rather than null, and a missing
	 * coordinate cannot be told apart from 0.0 by its value.
	 */
	private double bLat;	//百度纬度
	private double bLng;	//百度经度
	private String direction;	//方向（角度）
	private String speed;
	/**
	 * An int that is 0 until set; according to the field comment, 4 means parked.
	 */
	private int carStatus;	//车辆状态，4为停车
	private String address;
	private String createTime;	//定位时间
	private String gpstime;
	private String mileage;
	private String rpm;
	private String ct;
	private String oils;
	private int acc;
	private int gpsflag;
	private int locatemode;
	private int voltage;
	private int gsm;
	private int alarmtype;
	private String icon2;
	private String icon3;
	private String icon4;
	private String icon5;
	private String icon6;
	private String icon7;

	/**
	 * The id can only be set; no getter exists for it.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * The accessor names keep the field's own casing: getbLat and setbLat.
	 */
	public double getbLat() {
		return bLat;
	}

	public void setbLat(double bLat) {
		this.bLat = bLat;
	}

	public double getbLng() {
		return bLng;
	}

	public void setbLng(double bLng) {
		this.bLng = bLng;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public int getCarStatus() {
		return carStatus;
	}

	public void setCarStatus(int carStatus) {
		this.carStatus = carStatus;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setGpstime(String gpstime) {
		this.gpstime = gpstime;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public void setRpm(String rpm) {
		this.rpm = rpm;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public void setOils(String oils) {
		this.oils = oils;
	}

	public void setAcc(int acc) {
		this.acc = acc;
	}

	public void setGpsflag(int gpsflag) {
		this.gpsflag = gpsflag;
	}

	public void setLocatemode(int locatemode) {
		this.locatemode = locatemode;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	public void setGsm(int gsm) {
		this.gsm = gsm;
	}

	public void setAlarmtype(int alarmtype) {
		this.alarmtype = alarmtype;
	}

	/**
	 * icon2 to icon7 are six setter-only strings; there is no icon1 field.
	 */
	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}

	public void setIcon3(String icon3) {
		this.icon3 = icon3;
	}

	public void setIcon4(String icon4) {
		this.icon4 = icon4;
	}

	public void setIcon5(String icon5) {
		this.icon5 = icon5;
	}

	public void setIcon6(String icon6) {
		this.icon6 = icon6;
	}

	public void setIcon7(String icon7) {
		this.icon7 = icon7;
	}

}
