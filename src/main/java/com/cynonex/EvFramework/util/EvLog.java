package com.cynonex.EvFramework.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * A thin wrapper of android.util.Log with a level filter. Levels follow android.util.Log
 * (VERBOSE 2 .. ASSERT 7); setLogLevel(n) drops every message below n.
 * assertMsg and shouldNotGoHere only log: the caller goes on afterwards.
 */
public class EvLog
{
	private static final String DEFAULT_TAG = "EvLog";
	private static int s_logLevel = Log.VERBOSE;

	public static void setLogLevel(int level)
	{
		s_logLevel = level;
	}

	private static void print(int level, String tag, String msg, boolean trim)
	{
		if (level < s_logLevel)
		{
			return;
		}
		if (msg == null)
		{
			msg = "null";
		}
		if (trim)
		{
			msg = msg.trim();
		}
		Log.println(level, tag == null ? DEFAULT_TAG : tag, msg);
	}

	public static void v(String msg)				{ print(Log.VERBOSE, DEFAULT_TAG, msg, false); }
	public static void v(String tag, String msg)	{ print(Log.VERBOSE, tag, msg, false); }
	public static void vTrim(String tag, String msg){ print(Log.VERBOSE, tag, msg, true); }
	public static void d(String msg)				{ print(Log.DEBUG, DEFAULT_TAG, msg, false); }
	public static void d(String tag, String msg)	{ print(Log.DEBUG, tag, msg, false); }
	public static void i(String msg)				{ print(Log.INFO, DEFAULT_TAG, msg, false); }
	public static void i(String tag, String msg)	{ print(Log.INFO, tag, msg, false); }
	public static void w(String msg)				{ print(Log.WARN, DEFAULT_TAG, msg, false); }
	public static void w(String tag, String msg)	{ print(Log.WARN, tag, msg, false); }
	public static void e(String msg)				{ print(Log.ERROR, DEFAULT_TAG, msg, false); }
	public static void e(String tag, String msg)	{ print(Log.ERROR, tag, msg, false); }
	public static void a(String tag, String msg)	{ print(Log.ASSERT, tag, msg, false); }
	public static void aTrim(String tag, String msg){ print(Log.ASSERT, tag, msg, true); }

	public static void assertMsg(String msg)
	{
		assertMsg(DEFAULT_TAG, msg);
	}

	public static void assertMsg(String tag, String msg)
	{
		print(Log.ASSERT, tag, "assert: " + msg + " at " + getCallerInfo(), false);
	}

	public static void shouldNotGoHere()
	{
		shouldNotGoHere("should not go here");
	}

	public static void shouldNotGoHere(String msg)
	{
		assertMsg(DEFAULT_TAG, msg);
	}

	public static void printStackTrace()
	{
		print(Log.DEBUG, DEFAULT_TAG, Log.getStackTraceString(new Throwable()), false);
	}

	/** The file, line and method of the code that called into EvLog. */
	public static String getCallerInfo()
	{
		for (StackTraceElement element : new Throwable().getStackTrace())
		{
			if (!element.getClassName().equals(EvLog.class.getName()))
			{
				return element.getFileName() + ":" + element.getLineNumber() + " " + element.getMethodName();
			}
		}
		return "";
	}

	public static void printViewTree(String tag, View root)
	{
		printViewTree(tag, root, "");
	}

	private static void printViewTree(String tag, View view, String indent)
	{
		if (view == null)
		{
			return;
		}
		print(Log.DEBUG, tag, indent + view.getClass().getSimpleName() + " id=" + view.getId()
				+ " visibility=" + view.getVisibility(), false);
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				printViewTree(tag, group.getChildAt(i), indent + "  ");
			}
		}
	}
}
