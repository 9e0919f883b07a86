/*
 * Download state codes for MVData.status, numbered 1 to 4. 0, the MVData default, is not among
 * them.
 */
package com.cynonex.common.data.MV;

public class MVStatus {
	
	/** MV下载已完成 */
	public static final int MV_STATUS_LOADED 		= 1;
	/** MV下载中 */
	public static final int MV_STATUS_LOADING 		= 2;
	/** MV等待下载中 */
	public static final int MV_STATUS_WAIT_LOADING 	= 3;
	/** MV缓存失败 */
	public static final int MV_STATUS_ERROR 		= 4;

}
