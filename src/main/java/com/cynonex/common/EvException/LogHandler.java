/*
 * Handler that logs the message text through EvLog.v, then calls the empty base onExecute.
 */
package com.cynonex.common.EvException;

import com.cynonex.EvFramework.util.EvLog;

public class LogHandler extends ExceptionHandlerAbstract {
	@Override
	public void onExecute(EvExceptionAbstract msg) {
		EvLog.v("LogHandler:"+msg.mMsg);
		super.onExecute(msg);
	}
}
