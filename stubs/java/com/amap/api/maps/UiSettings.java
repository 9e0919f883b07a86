// Stand-in for AMap's UiSettings, outside code that no registry serves: the stand-in map has no controls or gestures.
package com.amap.api.maps;

public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}
}
