// Stand-in for the Baidu location SDK's LocationClientOption. LocationClient honours openGps (GPS as
// well as network fixes), coorType (reported on each fix), scanSpan (repeat period, from 1000 ms) and
// addrType ("all" looks up the address); the other settings change nothing here.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setIsNeedLocationPoiList(boolean needPoiList) {
	}

	public void setProdName(String prodName) {
	}

	public void disableCache(boolean cacheDisabled) {
	}

	public void setPriority(int priority) {
	}
}
