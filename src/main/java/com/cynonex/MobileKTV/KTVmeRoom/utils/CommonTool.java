/*
 * Static helpers for null-tolerant string equality and two-digit zero padding, alongside fixed
 * page-type and search-view flags.
 */
package com.cynonex.MobileKTV.KTVmeRoom.utils;

public class CommonTool {
	public static final int TYPE_PAGE_KGE = 1;
	public static final int TYPE_PAGE_LIANGEFANG = 2;
	public static final boolean SHOW_SEARCHVIEW_ENABLE = true;
	public static boolean matchString(String str1, String str2)
	{
		// Two nulls count as equal, and a single null never matches, so equals is never called on
		// null.
		return (str1 == null && str2 == null) || (str1!=null && str2 != null && str1.equals(str2));
	}
	
	/**
	 * 获取格式化字符串，如果Integer小于10，则返回“0”+integer
	 */
	public static String getFormatStringWithInteger(int num){
		return num < 10 ? "0"+String.valueOf(num) : String.valueOf(num);
	}
}
