// Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient delivers it. Without a
// fix, latitude and longitude stay at 4.9E-324 and the address fields stay null.
package com.baidu.location;

public class BDLocation {

	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private float radius;
	private boolean hasRadius;
	private int locType;
	private String coorType;
	private String addrStr;
	private String province;
	private String city;
	private String district;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public boolean hasRadius() {
		return hasRadius;
	}

	/**
	 * Package-private here, like setLocType, setCoorType and setAddress, so only LocationClient
	 * fills these; in the SDK's BDLocation, setRadius and setLocType are public.
	 */
	void setRadius(float radius) {
		this.radius = radius;
		this.hasRadius = true;
	}

	public int getLocType() {
		return locType;
	}

	void setLocType(int locType) {
		this.locType = locType;
	}

	public String getCoorType() {
		return coorType;
	}

	void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public boolean hasAddr() {
		return addrStr != null;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	void setAddress(String addrStr, String province, String city, String district) {
		this.addrStr = addrStr;
		this.province = province;
		this.city = city;
		this.district = district;
	}
}
