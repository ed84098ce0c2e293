// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker's image. The stand-in map draws no
// markers, so it holds none.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
