/*
 * Base handler holding a name set at creation, an empty onExecute, and an isCurException that
 * matches that name exactly against an item's handler list.
 */
package com.cynonex.common.EvException;

import java.util.Vector;

public abstract class ExceptionHandlerAbstract {
	private String mHandlerName = null;
	
	public void setHandlerName(String name) {
		mHandlerName = name;
	}
	
	public String getHandlerName(){
		return mHandlerName;
	}
	
	public void onExecute(EvExceptionAbstract msg) {
		
	}
	
	public boolean isCurException(Vector<String> handlersName) {
		for (int i = 0; i < handlersName.size(); i++) {
			String tmp = handlersName.get(i);
			if (tmp.equals(mHandlerName)) {
				return true;
			}
		}
		return false;
	}
}
