/*
 * Handler that only logs the message text through EvLog.v with a dialog prefix, then calls the
 * empty base onExecute.
 */
package com.cynonex.common.EvException;

import com.cynonex.EvFramework.util.EvLog;

public class ShowDialogHandler extends ExceptionHandlerAbstract {
	@Override
	public void onExecute(EvExceptionAbstract msg) {
		EvLog.v("showdialog handler:"+msg.mMsg);
		super.onExecute(msg);
	}
}
