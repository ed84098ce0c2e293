// Stand-in for the Baidu search SDK's CityInfo: a city a search suggests.
package com.baidu.mapapi.search.core;

public class CityInfo {

	public String city;
}
