// Stand-in for the Baidu search SDK's PoiNearbySearchOption: a keyword search within radius metres of
// a point (1000 m unless set). Pages hold 10 places and count from 0, as in the real SDK, whose
// pageNum is 0 unless set.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {

	String keyword;
	LatLng location;
	int radius = 1000;
	int pageNum = 0;
	PoiSortType sortType;

	public PoiNearbySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiNearbySearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}

	public PoiNearbySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}

	public PoiNearbySearchOption sortType(PoiSortType sortType) {
		this.sortType = sortType;
		return this;
	}
}
