// Stand-in for the Baidu navi SDK's BaiduMapAppNotSupportNaviException: no installed map app takes
// the route.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
