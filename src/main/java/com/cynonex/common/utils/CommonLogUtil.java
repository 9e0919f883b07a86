package com.cynonex.common.utils;

/**
 * 协议日志打印开关
 *
 *
 */
public class CommonLogUtil {
	
	/**
	 * HTTP协议数据打印开关
	 */
	public static boolean HTTP_PROTOCOL_LOG_ENABLE = true;
	
	/**
	 * TCP协议数据打印开关
	 */
	public static boolean TCP_PROTOCOL_LOG_ENABLE = true;
	
	/**
	 * 上传日志功能打印开关
	 */
	public static boolean UPLOAD_LOG_ENABLE = true;
        
	/**
	 * 图片加载工具的打印开关
     */
	public static boolean IMAGELOADER_LOG_ENABLE = true;

}
