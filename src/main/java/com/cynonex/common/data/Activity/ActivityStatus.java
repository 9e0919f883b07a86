/*
 * Integer codes for an activity's state, matching the statusCode values that ActivityInfo parses.
 */
package com.cynonex.common.data.Activity;

public class ActivityStatus {
	
	/** 未知状态 */
	public static final int UNKNOW = -1;
	/** 未开始 */
	public static final int UNSTART = 0;
	/** 活动进行中 */
	public static final int GOING = 1;
	/** 已结束 */
	public static final int END = 2;

}
