/*
 * Web grade levels as integers 0 to 4 with a DEFAULT of -1, plus a parser that maps a string onto
 * one of them.
 */
package com.cynonex.common.data.Grade;

/**
 * WEB评级等级
 */
public final class GradeLevel {

	/** 默认无效值 */
	public static final int DEFAULT 	= -1;
	/** Fun */
	public static final int FUN 		= 0;
	/** 初级 */
	public static final int SIMPLE 		= 1;
	/** 中级 */
	public static final int MEDIUM 		= 2;
	/** 高级 */
	public static final int DIFFICULTY	= 3;
	/** Expert */
	public static final int EXPERT 		= 4;
	
	/**
	 * Keeps the parsed number only if it is a defined level. Anything else, including null, "7" or
	 * "abc", returns DEFAULT (-1). For example, "3" gives DIFFICULTY.
	 */
	static public int getLevelByStr(String gradeType) {
		int intValue = DEFAULT;
		try {
			intValue = Integer.valueOf(gradeType);
			switch (intValue) {
				case FUN:
				case SIMPLE:
				case MEDIUM:
				case DIFFICULTY:
				case EXPERT:
					break;
				default:
					intValue = DEFAULT;
					break;
			}
		} catch (NumberFormatException e) {
			intValue = DEFAULT;
		}
		
		return intValue;
	}
	
}
