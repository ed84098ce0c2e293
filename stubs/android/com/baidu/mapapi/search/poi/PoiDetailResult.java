// Stand-in for the Baidu search SDK's PoiDetailResult: the details of one place. Telephone numbers are
// joined by "," and tags by ";".
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	String name;
	String address;
	String telephone;
	String shopHours;
	String tag;
	LatLng location;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getShopHours() {
		return shopHours;
	}

	public String getTag() {
		return tag;
	}

	public LatLng getLocation() {
		return location;
	}
}
