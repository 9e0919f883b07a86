// Stand-in for AMap's BitmapDescriptor (a marker's icon), outside code that no registry serves.
package com.amap.api.maps.model;

public class BitmapDescriptor {

	final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}
}
