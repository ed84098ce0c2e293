/*
 * Plain container for a vehicle's aggregated driving statistics: alarm count, distance, fuel used
 * and its cost, average consumption and speed, total run time, and counts of harsh acceleration,
 * braking and turning. Unlike AlarmType, CarInfo and UserInfo, it is not Serializable, and each
 * value is only stored and returned.
 */
package com.jalnovo.carassistant.model;

public class CarDataEntity {
	private int alarmcount;				//报警次数
	private double mile;				//行驶里程(KM)
	private double oil;					//总耗油量
	private double oilprice;			//总油费
	/**
	 * avgoil and avgspeed are stored as given; setting mile, oil or runtime never recomputes them.
	 */
	private double avgoil;				//平均油耗(L/百公里)
	private double avgspeed;			//平均速度(KM/h)
	/**
	 * Whole minutes as an int, so fractions of a minute cannot be held.
	 */
	private int runtime;				//总行驶时间(总运行时长,分钟)
	private int acceleracount;			//急加速次数
	private int deceleracount;			//急减速次数
	private int steeringcount;			//急转弯次数
	public int getAlarmcount() {
		return alarmcount;
	}
	public void setAlarmcount(int alarmcount) {
		this.alarmcount = alarmcount;
	}
	public double getMile() {
		return mile;
	}
	public void setMile(double mile) {
		this.mile = mile;
	}
	public double getOil() {
		return oil;
	}
	public void setOil(double oil) {
		this.oil = oil;
	}
	public double getOilprice() {
		return oilprice;
	}
	public void setOilprice(double oilprice) {
		this.oilprice = oilprice;
	}
	public double getAvgoil() {
		return avgoil;
	}
	public void setAvgoil(double avgoil) {
		this.avgoil = avgoil;
	}
	public double getAvgspeed() {
		return avgspeed;
	}
	public void setAvgspeed(double avgspeed) {
		this.avgspeed = avgspeed;
	}
	public int getRuntime() {
		return runtime;
	}
	public void setRuntime(int runtime) {
		this.runtime = runtime;
	}
	public int getAcceleracount() {
		return acceleracount;
	}
	public void setAcceleracount(int acceleracount) {
		this.acceleracount = acceleracount;
	}
	public int getDeceleracount() {
		return deceleracount;
	}
	public void setDeceleracount(int deceleracount) {
		this.deceleracount = deceleracount;
	}
	public int getSteeringcount() {
		return steeringcount;
	}
	public void setSteeringcount(int steeringcount) {
		this.steeringcount = steeringcount;
	}
	
}
