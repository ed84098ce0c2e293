// Stand-in for the Baidu location SDK's LocationClientOption. LocationClient honours openGps (GPS as
// well as network fixes), coorType (reported on each fix), scanSpan (repeat period, from 1000 ms) and
// addrType ("all" looks up the address); the other settings are kept and change nothing here.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;
	String addrType;
	boolean needPoiList;
	String prodName;
	boolean cacheDisabled;
	int priority;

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
		this.needPoiList = needPoiList;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void disableCache(boolean cacheDisabled) {
		this.cacheDisabled = cacheDisabled;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
