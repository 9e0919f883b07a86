// Stand-in for AMap services' AMapException, outside code that no registry serves.
package com.amap.api.services.core;

public class AMapException extends Exception {

	public AMapException(String message) {
		super(message);
	}
}
