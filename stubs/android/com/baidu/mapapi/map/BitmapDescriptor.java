// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker's image, kept as the drawable's
// resource id or as a bitmap drawn from a view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	final int resId;
	final Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}
}
