/*
 * Integer outcomes of a recording: complete, incomplete, stopped by the user, or -1 for none.
 */
package com.cynonex.common.data.Record;

public class RecordStatus
{
	public static final int COMPLETE = 0;
	
	public static final int UNCOMPLETE = 1;
	
	public static final int USER_STOP = 2;
	
	public static final int NONE = -1;
}
