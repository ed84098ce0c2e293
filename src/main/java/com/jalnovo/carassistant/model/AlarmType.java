/*
 * Serializable holder for one alarm type: a display name, a numeric type code, a logo URL and a
 * 0/1 reminder flag, each stored and returned unchanged through its getter and setter.
 */
package com.jalnovo.carassistant.model;

import java.io.Serializable;

public class AlarmType implements Serializable{
	private String alarmname;  //系统报警类型名称
	private int alarmtype;			//系统报警类型
	private String logo;		//系统报警类型logo,url
	private int onoffstate;			//提醒状态,0否/1是
		
	public String getAlarmname() {
		return alarmname;
	}
	public void setAlarmname(String alarmname) {
		this.alarmname = alarmname;
	}
	public int getAlarmtype() {
		return alarmtype;
	}
	public void setAlarmtype(int alarmtype) {
		this.alarmtype = alarmtype;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public int getOnoffstate() {
		return onoffstate;
	}
	/**
	 * No range check is made, so values other than 0 and 1 are stored as given.
	 */
	public void setOnoffstate(int onoffstate) {
		this.onoffstate = onoffstate;
	}
	
}
