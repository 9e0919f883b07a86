/*
 * Holds one compile-time boolean flag, DEBUG, fixed at false.
 */
package com.cynonex.MobileKTV.Company;

/**
 * 预订模块配置.
 */
public class BookConfig {

    public static final boolean DEBUG = false;
}
