// Stand-in for the Baidu map SDK's MyLocationConfiguration; the code only names its LocationMode as
// a field type.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
	}
}
