/*
 * Integer sex codes: 0 for male, 1 for female.
 */
package com.cynonex.common.data;

public class SexType
{
	public final static int MALE = 0;  // 男
	public final static int FEMALE = 1;  // 女
}
