/*
 * Keeps a resume point for room binding in SharedPreferences: a bind code with the time it was
 * saved, plus a separate on/off auto-binding flag. saveBindedRoomInfo writes the code and time, or
 * wipes them when the input is incomplete. getBindedRoomInfo reads them back, wiping them and
 * returning null when the code is empty or more than one hour old. A static fallback context set
 * by initEvBreakPointUtil lets save and clear work without a context, so that call must come first
 * for those paths.
 */
package com.cynonex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.cynonex.EvFramework.util.EvLog;

public class EvBreakPointUtil
{
	
	public static final boolean ENABLE_BREAKPOINT_FOR_BINDINGROOM = true; 	
	
	/**
	 * Fallback context shared by saveBindedRoomInfo and clearBindedRoomInfo; it stays null until
	 * initEvBreakPointUtil runs.
	 */
	private static Context m_context = null;
	private static final String TAG = EvBreakPointUtil.class.getSimpleName();
	
	/**
	 * The bind code and time live in one preferences file and the auto-binding flag in another, so
	 * clearing one never touches the other.
	 */
	private static final String SHARE_PATH_BINDED_INFO = "BindedInfo";

	private static final String SHARE_KEY_BINDED_CODE = "BindedCode";
	private static final String SHARE_KEY_BINDED_TIME = "BindedTime";
	
	private static final String SHARE_KEY_COMPANY_ID = "CompanyID";
	private static final String SHARE_KEY_COMPANY_NAME = "CompanyName";
	
	private static final long ONE_HOUR_MS = 60*60*1000;
	
	
	private static final String SHARE_PATH_AUTO_BINDING = "AutoBinding";
	private static final String SHARE_KEY_AUTO_FLAG = "AutoFlag";
	
	/**
	 * 保存绑定房间的断点信息（绑定码、绑定时间）
	 * 信息无效时清除已保存的断点信息
	 * @param info
	 */
	public static void saveBindedRoomInfo(BindedRoomInfo info)
	{
		// The fallback context is borrowed before validation, so callers may leave mContext unset.
		if (info != null && info.mContext == null)
		{
			info.mContext = m_context;
		}
		
		// A null info, a missing context, an empty code or a non-positive time clears any stored
		// breakpoint instead of saving it; the default mBindTime of -1 therefore forces a clear.
		if (info == null || info.mContext == null 
				|| info.mBindCode == null || info.mBindCode.length() <= 0 
				|| info.mBindTime <= 0)
		{
			clearBindedRoomInfo(info != null ? info.mContext : null);
			return;
		}
		
		saveSharedPreferencesValue(info.mContext, SHARE_PATH_BINDED_INFO, SHARE_KEY_BINDED_CODE, info.mBindCode);
		// The time is later compared with System.currentTimeMillis, so it is read as wall-clock
		// milliseconds.
		saveSharedPreferencesValue(info.mContext, SHARE_PATH_BINDED_INFO, SHARE_KEY_BINDED_TIME, info.mBindTime);
	}
	
	/**
	 * 返回已保存的房间绑定信息的断点，不存在或已超时则返回null
	 * @return
	 */
	public static BindedRoomInfo getBindedRoomInfo(Context context)
	{
		BindedRoomInfo result = null;
		if (context == null)
		{
			return result;
		}

		
		result = new BindedRoomInfo();
		// A missing code reads as the empty string and is handled like a blank code: the record is
		// cleared and null is returned.
		result.mBindCode = getSharedPreferencesStringValue(context, SHARE_PATH_BINDED_INFO, SHARE_KEY_BINDED_CODE);
		if (result.mBindCode == null || result.mBindCode.length() == 0)
		{
			clearBindedRoomInfo(context);
			result = null;
		}
		else
		{
			result.mBindTime = getSharedPreferencesLongValue(context, SHARE_PATH_BINDED_INFO, SHARE_KEY_BINDED_TIME);
			if (!isBindedTimeValid(result.mBindTime))
			{
				clearBindedRoomInfo(context);
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * 清除已保存的绑定房间的断点信息
	 */
	public static void clearBindedRoomInfo(Context context)
	{
		// With no context and no fallback, nothing is cleared and no error is raised.
		if (context == null)
		{
			if (m_context == null)
			{
				return;
			}
			else
			{
				context = m_context;
			}
		}
		removeSharedPreferencesValue(context, SHARE_PATH_BINDED_INFO, SHARE_KEY_BINDED_CODE);
		removeSharedPreferencesValue(context, SHARE_PATH_BINDED_INFO, SHARE_KEY_BINDED_TIME);
	}
	
	/**
	 * 保存是否自动绑定的标志
	 * @param context
	 * @param isAllowAutoBinding
	 */
	public static void setAutoBindingFlag(Context context, boolean isAllowAutoBinding)
	{
		int data = isAllowAutoBinding?1:0;
		// No int overload exists, so the int widens to long and the flag is stored as 0 or 1 with
		// putLong.
		saveSharedPreferencesValue(context, SHARE_PATH_AUTO_BINDING, SHARE_KEY_AUTO_FLAG, data);
	}
	
	/**
	 * 清除自动绑定的标志
	 * @param context
	 */
	public static void clearAutoBindingFlag(Context context)
	{
		removeSharedPreferencesValue(context, SHARE_PATH_AUTO_BINDING, SHARE_KEY_AUTO_FLAG);
	}
	
	/**
	 * 读取保存的是否自动绑定的标志
	 * @param context
	 * @return
	 */
	public static boolean getAutoBindingFlag(Context context)
	{
		// A missing flag reads as 0, so auto-binding stays off until it is set to true.
		return 1 == getSharedPreferencesLongValue(context, SHARE_PATH_AUTO_BINDING, SHARE_KEY_AUTO_FLAG);
	}
	
	/**
	 * 判断上次绑包间的时间与当前时间间隔是否过久
	 * 目前设置为1小时
	 * @param binedTime
	 * @return
	 */
	private static boolean isBindedTimeValid(long binedTime)
	{
		boolean isValid = false;
		long last = binedTime;
		long cur = System.currentTimeMillis();
		EvLog.i(TAG, "last:"+DateFormat.format("yyyy-MM-dd hh:mm:ss", last).toString());
		EvLog.i(TAG, "cur :"+DateFormat.format("yyyy-MM-dd hh:mm:ss", cur).toString());
		EvLog.i(TAG, "last:"+last+",cur:"+cur+",gap="+(cur - last));
		
		// Example: a time saved 30 minutes ago gives a gap of 1,800,000, which is below 3,600,000
		// and valid; a gap of exactly one hour fails. A saved time later than now gives a negative
		// gap and also counts as valid.
		if(cur - last < ONE_HOUR_MS)
		{
			isValid = true;
		}
		else
		{
			isValid = false;
			EvLog.w(TAG, "time out!!!");
		}
		
		
		return isValid;
	}
	
	private static String getSharedPreferencesStringValue(Context context, String sharePath, String preferenceName)
	{
		SharedPreferences info = context.getSharedPreferences(sharePath, Context.MODE_PRIVATE);
		EvLog.i(TAG, "get string value : "+ info.getString(preferenceName, ""));
		return info.getString(preferenceName, "");
	}
	
	private static long getSharedPreferencesLongValue(Context context, String sharePath, String preferenceName)
	{
		SharedPreferences info = context.getSharedPreferences(sharePath, Context.MODE_PRIVATE);
		EvLog.i(TAG, "get long value : "+ info.getLong(preferenceName, 0));
		return info.getLong(preferenceName, 0);
	}
	
	private static void saveSharedPreferencesValue(Context context, String sharePath, String preferenceName, String value)
	{
		SharedPreferences info = context.getSharedPreferences(sharePath, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();
		EvLog.i(TAG, "save string value : "+ preferenceName+"|"+value);
		editor.putString(preferenceName, value);
		editor.commit();
	}
	
	private static void saveSharedPreferencesValue(Context context, String sharePath, String preferenceName, long value)
	{
		SharedPreferences info = context.getSharedPreferences(sharePath, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();
		EvLog.i(TAG, "save long value : "+ preferenceName+"|"+value);
		editor.putLong(preferenceName, value);
		editor.commit();
	}
	
	private static void removeSharedPreferencesValue(Context context, String sharePath, String preferenceName)
	{
		SharedPreferences info = context.getSharedPreferences(sharePath, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();
		EvLog.i(TAG, "remove value : "+ preferenceName);
		editor.remove(preferenceName);
		editor.commit();
	}
	
	/**
	 * Plain holder passed to saveBindedRoomInfo and returned by getBindedRoomInfo; the returned
	 * object carries only the code and time.
	 */
	public static class BindedRoomInfo
	{
		public Context mContext = null;
		public String mBindCode = null;
		public String mCompanyId = null;
		public String mCompanyName = null;
		public long mBindTime = -1;
	}
	
	
	public static void initEvBreakPointUtil(Context context)
	{
		// Stores the context as given; it stands in for null contexts in save and clear.
		m_context = context;
		
	}
}
