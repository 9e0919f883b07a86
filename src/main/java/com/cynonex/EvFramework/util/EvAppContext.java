/*
 * Keeps one process-wide application Context in a static field, so code without its own Context
 * can reach it.
 */
package com.cynonex.EvFramework.util;

import android.content.Context;

/**
 * app的上下文信息，应该设置为app的全局Context
 * 系统接口提供的一些方法需要Context支持才能执行
 * 将Context设置为全局对象，减少获取引用的代码编写量
 */
public class EvAppContext
{
    private static Context _context = null;

    /**提供全局Application级的Context*/
    public static void setAppContext(Context context)
    {
        // Stores the application context rather than the one passed in.
        _context = context.getApplicationContext();
    }

    /**获取全部的Application级的Context*/
    public static Context getAppContext()
    {
        // Null until setAppContext has been called.
        return _context;
    }
}
