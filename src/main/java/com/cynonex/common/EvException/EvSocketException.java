/*
 * Exception message whose config lookup key is "socketException".
 */
package com.cynonex.common.EvException;

/*
 * socket异常对象
 */
public class EvSocketException extends EvExceptionAbstract {
	public EvSocketException() {
		mExceptionName = "socketException";
	}
}
