// Stand-in for the Baidu search SDK's PoiResult: one page of a nearby search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	List<PoiInfo> allPoi;

	/** The places of this page; null when nothing was found. */
	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}

	/** Cities to search in instead; a nearby search suggests none. */
	public List<CityInfo> getSuggestCityList() {
		return null;
	}
}
