// Stand-in for the Baidu map SDK's SDKInitializer. The stand-in map, search and navi classes load no
// native library and check no key, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
