/*
 * Exception message whose config lookup key is "networkException".
 */
package com.cynonex.common.EvException;

/*
 * 网络异常
 */
public class EvNetworkException extends EvExceptionAbstract {
	public EvNetworkException() {
		mExceptionName = "networkException";
	}
}
