/*
 * Holds one alarm record: its type id, name, time, address, latitude and longitude as strings, and
 * the department, device and plate it belongs to. count holds how many alarms of that kind there
 * are, and speed can only be set.
 */
package com.jalnovo.carassistant.model;

import com.jalnovo.carassistant.R;

/**
 * 报警信息
 */
public class AlarmInfo {

	private String id;	//报警类型id
	private String name;	//报警名称
	private String time;	//报警时间
	private String addr;	//报警地址
	/**
	 * The latitude and longitude are strings, so a caller must parse them before doing any numeric
	 * use.
	 */
	private String startLat;	//纬度
	private String startLng;	//经度
	private String speed;	//速度
	private String dep;	//部门
	private String device;	//设备号
	private String carnumber;	//车牌号
	/**
	 * The count is a string as well; "3" and "03" are different values to any string comparison.
	 */
	private String count;	//该类报警条数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getStartLat() {
		return startLat;
	}

	public void setStartLat(String startLat) {
		this.startLat = startLat;
	}

	public String getStartLng() {
		return startLng;
	}

	public void setStartLng(String startLng) {
		this.startLng = startLng;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getDep() {
		return dep;
	}

	public void setDep(String dep) {
		this.dep = dep;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getCarnumber() {
		return carnumber;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * 报警图标
	 */
	public int getResId() {
		// The id is not consulted, so every record gets the same drawable whatever its type.
		return R.drawable.alarm_1;
	}

}
