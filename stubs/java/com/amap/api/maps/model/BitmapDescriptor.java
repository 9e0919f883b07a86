// Stand-in for AMap's BitmapDescriptor (a marker's icon), outside code that no registry serves: the stand-in map draws no icons.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
