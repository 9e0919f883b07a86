/*
 * One configured exception: name, description, a throw flag that stays false unless configured,
 * and the names of the handlers that process it.
 */
package com.cynonex.common.EvException;

import java.util.Vector;

public class ExceptionItem {
	public String mNameString;
	public String mDescribeString;
	
	public boolean mbThrowException = false;
	public Vector<String> mHandlersName = new Vector<String>();
}
