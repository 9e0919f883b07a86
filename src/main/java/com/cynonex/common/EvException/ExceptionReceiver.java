/*
 * Lazily builds one receiver around an ExceptionManager set up from a config stream that
 * setConfigStream must supply first. handlException forwards each message and drops the returned
 * throw flag.
 */
package com.cynonex.common.EvException;

import com.cynonex.EvFramework.util.EvLog;

import java.io.InputStream;

public class ExceptionReceiver {
	private static ExceptionReceiver mInstancExceptionReceiver = null;
	private ExceptionManager mExceptionManager = null;
	private static InputStream mConfigStream = null;
	
	public static void setConfigStream(InputStream configStream) {
		if (configStream == null) {
			EvLog.e("configStream is null");
		}
		// A null stream is still stored after logging, so getInstance keeps returning null.
		mConfigStream = configStream;
	}
	
	private ExceptionReceiver(InputStream configStream) {
		mExceptionManager = new ExceptionManager();
		mExceptionManager.init(configStream);
	}
	
	public static ExceptionReceiver getInstance(){
		ExceptionReceiver exceptionReceiver = null;
		if (mConfigStream == null) {
			EvLog.e("需要先设置config文件");
			return null;
		}
		
		// The stream is read only on first creation; a stream set later takes effect only after
		// destoryInstance.
		if (mInstancExceptionReceiver == null) {
			mInstancExceptionReceiver = new ExceptionReceiver(mConfigStream);
		}
		exceptionReceiver = mInstancExceptionReceiver;
		return exceptionReceiver;
	}
	
	public static void destoryInstance() {
		// The stored stream stays set, so the next getInstance rebuilds from that same stream
		// object.
		mInstancExceptionReceiver = null;
	}
	
	public void handlException(EvExceptionAbstract msg) {
		mExceptionManager.handleException(msg);
	}
}
