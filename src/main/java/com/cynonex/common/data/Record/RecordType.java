/*
 * Recording kind codes. The values are not contiguous: 0 is common, and the others take 8 to 11.
 */
package com.cynonex.common.data.Record;

public class RecordType
{
	public static final int COMMON = 0;
	public static final int ONLINE_MATCH = 11;
	public static final int DARENBANG = 10;
	public static final int GRADE = 8;
	public static final int DABANG = 9;
}
