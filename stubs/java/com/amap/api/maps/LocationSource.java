// Stand-in for AMap's LocationSource, outside code that no registry serves.
package com.amap.api.maps;

public interface LocationSource {

	interface OnLocationChangedListener {
	}
}
