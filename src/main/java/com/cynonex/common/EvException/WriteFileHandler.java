/*
 * Handler that only logs the message text through EvLog.v and writes no file itself, then calls
 * the empty base onExecute.
 */
package com.cynonex.common.EvException;

import com.cynonex.EvFramework.util.EvLog;

public class WriteFileHandler extends ExceptionHandlerAbstract {
	@Override
	public void onExecute(EvExceptionAbstract msg) {
		EvLog.v("WriteFileHandler:"+msg.mMsg);
		super.onExecute(msg);
	}
}
