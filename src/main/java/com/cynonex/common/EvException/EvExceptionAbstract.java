/*
 * Base exception message, not a Throwable: mExceptionName is the config lookup key and mMsg is the
 * text handlers log.
 */
package com.cynonex.common.EvException;

public abstract class EvExceptionAbstract {
	public String mExceptionName;
	public String mMsg;
}
