/*
 * Screen density values in dots per inch for Android's ldpi through xxhdpi buckets.
 */
package com.cynonex.common.utils;

/*
 * 定义与设备有关常量
 */
public class EvUIConstant
{
    public static final int DPI_VALUE_LDPI = 120;

    public static final int DPI_VALUE_MDPI = 160;

    public static final int DPI_VALUE_HDPI = 240;

    public static final int DPI_VALUE_XHDPI = 320;

    public static final int DPI_VALUE_XXHDPI = 480;
}
