/*
 * Grade kinds, training or match, plus a string parser.
 */
package com.cynonex.common.data.Grade;

public class GradeType {
	
	/** 训练 */
	public static final int TRAINING	= 0;
	/** 比赛 */
	public static final int MATCH		= 1;
	
	/**
	 * Unlike GradeLevel, unknown or unparseable input falls back to TRAINING (0) rather than an
	 * invalid marker. So "5", "x" and null all yield TRAINING, and they cannot be told apart from
	 * a real "0".
	 */
	static public int getGradeTypeByStr(String gradeTypeStr) {
		int intValue = 0;
		try {
			intValue = Integer.valueOf(gradeTypeStr);
			switch (intValue) {
				case TRAINING:
				case MATCH:
					break;
				default:
					intValue = TRAINING;
					break;
			}
		} catch (NumberFormatException e) {
			intValue = TRAINING;
		}
		
		return intValue;
	}

}
