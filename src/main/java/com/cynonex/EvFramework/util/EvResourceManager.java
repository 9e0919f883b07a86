/*
 * Holds one application Context in a static field, set through setContext, and serves drawables,
 * inflated views and Resources from it. setContext must run before any getter. The assert
 * statements check this only when assertions are enabled; otherwise a missing context fails with a
 * NullPointerException.
 */
package com.cynonex.EvFramework.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 *
 * 应用资源管理类
 */
public class EvResourceManager {

    // 应用环境
	private static Context _context = null;

    /**
     * 设置运行环境
     *
     * @param context
     */
	public static void setContext(Context context) {
        // The application context is stored instead of the given one, so the static field does not
        // keep an Activity alive.
        _context = context.getApplicationContext();
	}

    /**
     * 获取运行环境
     *
     * @return
     */
	public static Context getContext() {
        return _context;
	}

    /**
     * 根据ID 获取资源描述类（图片、风格效果）
     *
     * @param resId
     * @return
     */
	public static Drawable getDrawable(int resId) {
        assert _context != null;
        // A resource id of 0 returns null instead of attempting a lookup.
        return (resId == 0) ? null: _context.getResources().getDrawable(resId);
	}

    /**
     * 根据ID 获取视图类
     *
     * @param layoutId
     * @return
     */
	public static View inflate(int layoutId) {
        assert _context != null;
        // Layout id 0 yields null. Other layouts are inflated without a parent view.
        return (layoutId != 0) ? View.inflate(_context, layoutId, null) : null;
	}

    /**
     * 获取应用资源（图片、动画、视图控件），通过R文件配置
     *
     * @return
     */
	public static Resources getResources() {
        assert _context != null;
        return _context.getResources();
	}

}
