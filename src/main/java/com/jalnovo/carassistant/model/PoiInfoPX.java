/*
 * Point-of-interest result holding a distance, name, address, coordinates, uid, phone and tag. Its
 * natural order is by distance, so a sorted list puts the nearest entries first. The tag field is
 * read back through getType.
 */
package com.jalnovo.carassistant.model;

public class PoiInfoPX implements Comparable<PoiInfoPX> {
	private double near_km;//距离
	private String near_name;//名称
	private String near_address;//地址
	private double endLatitudew;//纬度
	private double endLongitudej;//经度
	private String uid;//uid
	private String phone;//电话
	private String tag;//类型
	
	/**
	 * Compares ascending by near_km, with equal distances returning 0. For example, 3.2 against
	 * 5.0 returns -1, so sorting places the 3.2 km entry first.
	 */
	@Override
	public int compareTo(PoiInfoPX another) {
		if(this.near_km < another.near_km){
			return -1;
		}else if(this.near_km == another.near_km){
			return 0;
		}else{
			return 1;
		}
	}
	
	public String getPhone() {
		return phone;
	} 

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
	 * Returns the tag field under the name getType.
	 */
	public String getType() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public PoiInfoPX(){
		
	}
	
	/**
	 * Sets six fields; phone and tag stay null until their setters are called.
	 */
	public PoiInfoPX(double near_km,String near_name,String near_address,double endLatitudew,double endLongitudej,String uid){
		this.near_km = near_km;
		this.near_name = near_name;
		this.near_address = near_address;
		this.endLatitudew = endLatitudew;
		this.endLongitudej = endLongitudej;
		this.uid = uid;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public double getNear_km() {
		return near_km;
	}

	public void setNear_km(double near_km) {
		this.near_km = near_km;
	}

	public void setNear_name(String near_name){
		this.near_name = near_name;
	}
	
	public String getNear_name() {
		return near_name;
	}

	public String getNear_address() {
		return near_address;
	}

	public void setNear_address(String near_address) {
		this.near_address = near_address;
	}

	public double getEndLatitudew() {
		return endLatitudew;
	}

	public void setEndLatitudew(double endLatitudew) {
		this.endLatitudew = endLatitudew;
	}

	public double getEndLongitudej() {
		return endLongitudej;
	}

	public void setEndLongitudej(double endLongitudej) {
		this.endLongitudej = endLongitudej;
	}
}
