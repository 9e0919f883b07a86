package com.cynonex.MobileKTV.Company.widget;

/**
 * 图片信息
 */
public class KtvPictureInfo
{
    /**
     * 图片url
     */
    public String picUrl;
    /**
     * 图片显示文字
     */
    public String picText;

}
