package com.cynonex.MobileKTV.intonation;

/**
 * 音准评分组件的资源外部传入接口
 */
public class IntonationRes
{
	/** 音准的背景图片资源id */
	public static int	IntonationRes_intonation_page_bg	= 0;
}
