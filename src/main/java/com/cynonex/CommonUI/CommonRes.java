/*
 * Holds three public, writable static int fields, each starting at zero.
 */
package com.cynonex.CommonUI;

public class CommonRes {

	public static int CommonRes_topview_bg = 0;
	
	public static int CommonRes_topview_btn = 0;
	
	public static int CommonRes_topview_btn_back = 0;

}
