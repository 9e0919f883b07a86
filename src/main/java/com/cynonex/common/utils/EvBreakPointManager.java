/*
 * Persists the last bound room, as its bind code and bind time, together with an auto-binding flag
 * in private SharedPreferences, so a later session can resume that room. initEvBreakPointManager
 * stores a default context, which saveBindedRoomInfo and clearBindedRoomInfo fall back to when
 * given none; the other methods need a non-null context. getBindedRoomInfo reads the code and time
 * back. When the code is empty or the bind is an hour or more old, it clears both keys and returns
 * null. Every write goes through commit.
 */
package com.cynonex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.cynonex.EvFramework.util.EvLog;

/**
 * 保存和管理断点数据
 *
 *
 */
public class EvBreakPointManager {
    
    private static final String TAG = EvBreakPointManager.class.getSimpleName();
    
    /**
     * Default context set by initEvBreakPointManager; it stays null until that call.
     */
    private static Context m_context = null;
    
    /**
     * 为绑定房间打开断点功能
     */
    public static final boolean ENABLE_BREAKPOINT_FOR_BINDINGROOM = true;
    
    private static final long ONE_HOUR_MS = 60 * 60 * 1000;
    
    /**
     * 已绑定房间  
     */
    private static final String SHARE_PATH_BINDED_INFO = "BindedInfo";
    private static final String SHARE_KEY_BINDED_CODE = "BindedCode";
    private static final String SHARE_KEY_BINDED_TIME = "BindedTime";
    
    /**
     * 自动绑定标志
     */
    private static final String SHARE_PATH_AUTO_BINDING = "AutoBinding";
    private static final String SHARE_KEY_AUTO_FLAG = "AutoFlag";
    
    /**
     * 设置默认的应用上下文
	 * @param context 应用上下文
	 */
	public static void initEvBreakPointManager(Context context) {
		m_context = context;
	}
	
    /**
     * 无论是绑定新的房间还是续唱绑定过的房间，都需要设置绑定房间信息，方便续唱时再使用
     * 将绑定后得到的房间信息保存至SharedPreferences中，信息无效时清除已保存的信息
	 * @param bindedRoomInfo 已绑定房间信息
	 */
    public static void saveBindedRoomInfo(BindedRoomInfo bindedRoomInfo) {
    	// The default context is filled in before validation, so info without a context can still
    	// be saved, or cleared when it is invalid.
    	if (null != bindedRoomInfo && null == bindedRoomInfo.mContext) {
    		bindedRoomInfo.mContext = m_context;
    	}
    	// An empty code or a non-positive time, including the default -1, clears any stored room
    	// instead of saving, so the code and time are only ever stored as a valid pair.
    	if (null == bindedRoomInfo || null == bindedRoomInfo.mContext
                || null == bindedRoomInfo.mBindCode || bindedRoomInfo.mBindCode.length() <= 0
                || bindedRoomInfo.mBindTime <= 0) {
    		// With null info this passes null, and the clear then falls back to the default
    		// context.
    		clearBindedRoomInfo(null == bindedRoomInfo ? null : bindedRoomInfo.mContext);
            return;
        }
        saveSharedPreferencesValue(bindedRoomInfo.mContext, SHARE_PATH_BINDED_INFO, SHARE_KEY_BINDED_CODE,
                bindedRoomInfo.mBindCode);
        saveSharedPreferencesValue(bindedRoomInfo.mContext, SHARE_PATH_BINDED_INFO, SHARE_KEY_BINDED_TIME,
                bindedRoomInfo.mBindTime);
        return;
    }

    /**
     * 从SharedPreferences中获取已经绑定的房间信息
	 * @param context 应用上下文
	 * @return 已绑定房间信息；不存在或已超时返回null
	 */
    public static BindedRoomInfo getBindedRoomInfo(Context context) {
        if (null == context) {
            return null;
        }

        // The returned info carries only the code and time; its mContext stays null.
        BindedRoomInfo retInfo = new BindedRoomInfo();
        retInfo.mBindCode = getSharedPreferencesStringValue(context, SHARE_PATH_BINDED_INFO, SHARE_KEY_BINDED_CODE);
        // A missing code reads back as empty and clears both keys, which also removes a leftover
        // time.
        if (null == retInfo.mBindCode || retInfo.mBindCode.length() == 0) {
        	clearBindedRoomInfo(context);
            return null;
        }
        
        // A missing time reads back as 0, which lies an hour or more before the current clock, so
        // it fails the check.
        retInfo.mBindTime = getSharedPreferencesLongValue(context, SHARE_PATH_BINDED_INFO, SHARE_KEY_BINDED_TIME);
        if (!isBindedTimeValid(retInfo.mBindTime)) {
        	clearBindedRoomInfo(context);
        	retInfo = null;
        }

        return retInfo;
    }
    
    /**
     * 从SharedPreferences中清除已经绑定的房间信息
	 * @param context 应用上下文，为null时使用默认的应用上下文
	 */
    public static void clearBindedRoomInfo(Context context) { 
    	if (null == context) {
	    	if (null == m_context) {
	            return;
	        }
    		context = m_context;
    	}
    	
        removeSharedPreferencesValue(context, SHARE_PATH_BINDED_INFO, SHARE_KEY_BINDED_CODE);
        removeSharedPreferencesValue(context, SHARE_PATH_BINDED_INFO, SHARE_KEY_BINDED_TIME);
    }
    
    /**
     * 记录自动绑定标志
     * @return 无
     */
    public static void setAutoBindingFlag(Context context, boolean bFlag) {
        // The int 1 or 0 widens to long and selects the long overload, which getAutoBindingFlag
        // reads back with getLong.
        saveSharedPreferencesValue(context, SHARE_PATH_AUTO_BINDING, SHARE_KEY_AUTO_FLAG, bFlag ? 1 : 0);
        return;
    }
    
    /**
     * 清除自动绑定标志
     * @return 无
     */
    public static void clearAutoBindingFlag(Context context) {
        removeSharedPreferencesValue(context, SHARE_PATH_AUTO_BINDING, SHARE_KEY_AUTO_FLAG);
        return;
    }
    
    /**
     * 判断是否需要自动绑定上次的房间号
     */
    public static boolean getAutoBindingFlag(Context context) {
        long bAutoBinding = getSharedPreferencesLongValue(context, SHARE_PATH_AUTO_BINDING, SHARE_KEY_AUTO_FLAG);
        // A missing key reads back as 0, so no stored flag means no auto binding.
        return (1 == bAutoBinding ? true : false); // 1 自动绑定; 0 不自动绑定
    }
    
    /**
     * 判断已经绑定房间的绑定时间是否有效,目前逻辑是：超时1小时，无效
     * 
     * @param bindedTime 绑定时间
     * @return true 有效；false 无效
     */
    private static boolean isBindedTimeValid(long bindedTime) {
        long curTime = System.currentTimeMillis();
        EvLog.i(TAG, "last:" + DateFormat.format("yyyy-MM-dd hh:mm:ss", bindedTime).toString());
        EvLog.i(TAG, "cur :" + DateFormat.format("yyyy-MM-dd hh:mm:ss", curTime).toString());
        EvLog.i(TAG, "last:" + bindedTime + ",cur:" + curTime + ",gap=" + (curTime - bindedTime));
        boolean retValue = true;
        // Example: a room bound at T and checked at T plus 3600000 ms gives a gap equal to
        // ONE_HOUR_MS, so it is already invalid. A bind time later than now gives a negative gap
        // and stays valid.
        if (curTime - bindedTime >= ONE_HOUR_MS) {
            retValue = false;
        	EvLog.w(TAG, "time out!!!");
        }
        return retValue;
    }

    /**
     * 从spf中取出一个string变量的值
     * @param context   应用上下文
     * @param path      路径名
     * @param key       键值
     * @return 变量值，不存在时返回空字符串
     */
    private static String getSharedPreferencesStringValue(Context context, final String path, final String key) {
        SharedPreferences info = context.getSharedPreferences(path, Context.MODE_PRIVATE);

        // The empty default lets callers test the length without a null check.
        return info.getString(key, "");
    }
    
    /**
     * 从spf中取出一个long型变量的值
     * @param context   应用上下文
     * @param path      路径名
     * @param key       键值
     * @return 变量值，不存在时返回0
     */
    private static long getSharedPreferencesLongValue(Context context, final String path, final String key) {
        SharedPreferences info = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        
        return info.getLong(key, 0);
    }

    /**
     * 将一个string变量的值存入spf中
     * @param context   应用上下文
     * @param path      路径名
     * @param key       键值
     * @param value     变量值
     * @return 无
     */
    private static void saveSharedPreferencesValue(Context context, final String path, final String key,
    		final String value) {
    	SharedPreferences info = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    /**
     * 将一个long型变量的值存入spf中
     * @param context   应用上下文
     * @param path      路径名
     * @param key       键值
     * @param value     变量值
     * @return 无
     */
    private static void saveSharedPreferencesValue(Context context, final String path, final String key, long value) {
    	SharedPreferences info = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    
    /**
     * 将一个变量从spf中移除
     * @param context   应用上下文
     * @param path      路径名
     * @param key       键值
     * @return 无
     */
    private static void removeSharedPreferencesValue(Context context, final String path, final String key) {
    	SharedPreferences info = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.remove(key);
        editor.commit();
    }
    
    /**
     * 已绑定房间信息
     *
     * 
     */
    public static class BindedRoomInfo {
        /**
         * Left null when returned by getBindedRoomInfo; saveBindedRoomInfo fills it from the
         * default context.
         */
        public Context mContext = null;       // 应用上下文
        public String mBindCode = null;      // 绑定代码码
        /**
         * Milliseconds compared against System.currentTimeMillis; saveBindedRoomInfo rejects the
         * -1 default.
         */
        public long mBindTime = -1;         // 绑定时间
    }
}
