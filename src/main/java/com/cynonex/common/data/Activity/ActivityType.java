/*
 * Integer constants naming the two activity kinds.
 */
package com.cynonex.common.data.Activity;

public class ActivityType {
	
	/** 达人榜 */
	public static final int DARENBANG = 0;
	/** 普通类型 */
	public static final int COMMON = 1;

}
