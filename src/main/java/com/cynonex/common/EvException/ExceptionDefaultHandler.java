/*
 * Accepts only exceptions whose item lists no handler names, including unknown ones.
 */
package com.cynonex.common.EvException;

import java.util.Vector;

public class ExceptionDefaultHandler extends ExceptionHandlerAbstract {
	
	@Override
	public boolean isCurException(Vector<String> handlersName) {
		if ((handlersName == null) || (handlersName.size() == 0)) {
			return true;
		} else {
			return false;
		}
	}
}
