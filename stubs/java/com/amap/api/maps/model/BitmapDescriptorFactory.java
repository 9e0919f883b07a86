// Stand-in for AMap's BitmapDescriptorFactory, outside code that no registry serves.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}
}
