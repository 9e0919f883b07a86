/*
 * Shows toasts from any thread by queuing each request under a shared lock. A background thread,
 * started only when none is alive, posts a runnable to the main looper every 1.5 seconds while the
 * queue holds items. On the main thread, that runnable either shows only the newest request or
 * shows every queued one, and then empties the queue. The actual display is delegated to a
 * replaceable ToastCreator.
 */
package com.cynonex.EvFramework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class EvToast
{
	public interface ToastCreator
	{
		void onShowToast(Context context, CharSequence text, int duration);
	}

	private static ToastCreator _toastCreatorDefault = new ToastCreator()
	{
		@Override
		public void onShowToast(Context context, CharSequence text, int duration)
		{
			Toast.makeText(context, text, duration).show();
		}
	};

	private static ToastCreator _toastCreator = _toastCreatorDefault;

	/**
	 * These values equal Android's Toast.LENGTH_SHORT and LENGTH_LONG, and the default creator
	 * passes them straight to Toast.makeText.
	 */
	public static final int LENGTH_SHORT = 0;
	public static final int LENGTH_LONG = 1;
	/**
	 * Used by the show overloads that take no duration. It is mutable, so setting it changes the
	 * duration for every later call that omits one.
	 */
	public static int LENGTH_DEFAULT = LENGTH_SHORT;
	private static boolean s_bCancelPreviousWhenShow = true;

	private static class _ToastData
	{
		public _ToastData(Context context, CharSequence text, int duration)
		{
			this.context = context;
			this.text = text;
			this.duration = duration;
		}

		public Context context = null;
		public CharSequence text = null;
		public int duration = 0;
	}

	/**
	 * Passing null restores the built-in creator, so _toastCreator is never null.
	 */
	public static void setToastCreator(ToastCreator toastCreator)
	{
		if (toastCreator != null)
		{
			_toastCreator = toastCreator;
		}
		else
		{
			_toastCreator = _toastCreatorDefault;
		}
	}

	public static ToastCreator getToastCreator()
	{
		return _toastCreator;
	}

	public static void setCancelPreviousWhenShow(boolean b)
	{
		s_bCancelPreviousWhenShow = b;
	}

	public static boolean isCancelPreviousWhenShow()
	{
		return s_bCancelPreviousWhenShow;
	}

	final static private long S_TOAST_TIME = 1500;

	static private List<_ToastData> s_toastList = new ArrayList<_ToastData>();
	static private boolean s_threadFinishFlag = true;

	/**
	 * Worker loop: post, sleep, then check the queue again. For example, with cancel-previous on,
	 * A shown at 0 s is posted at once. If B arrives at 0.5 s and C at 1.0 s, only C appears at
	 * 1.5 s. The thread exits at 3.0 s when it finds the queue empty.
	 */
	static private Runnable s_threadRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			boolean bRefresh = true;

			while (bRefresh)
			{
				synchronized (s_syncObj)
				{
					// The finish flag is set under the same lock that show uses. So a request
					// either lands before this check and keeps the loop running, or it sees the
					// flag true and starts a new thread.
					if (s_toastList.isEmpty())
					{
						s_threadFinishFlag = true;
						bRefresh = false;
						return;
					}
				}

				s_handler.post(s_mainThreadRunnable);

				try
				{
					Thread.sleep(S_TOAST_TIME);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Runs on the main thread while holding s_syncObj, so the queue cannot change while toasts are
	 * being shown.
	 */
	static private Runnable s_mainThreadRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized (s_syncObj)
			{
				if (true == s_bCancelPreviousWhenShow)
				{
					if (!s_toastList.isEmpty())
					{
						_ToastData toastData = s_toastList.get(s_toastList.size() - 1);

						// only the latest toast is shown, the earlier queued ones are dropped
						_toastCreator.onShowToast(toastData.context, toastData.text, toastData.duration);
						s_toastList.clear();
					}
				}
				else
				{
					for (int i = 0; i < s_toastList.size(); i++)
					{
						_ToastData toastData = s_toastList.get(i);
						_toastCreator.onShowToast(toastData.context, toastData.text, toastData.duration);
					}
					s_toastList.clear();
				}
			}
		}
	};

	/**
	 * The handler and the lock are declared after the runnables, but the runnables only read them
	 * when they run, which is after static initialization has finished.
	 */
	static private Handler s_handler = new Handler(Looper.getMainLooper());
	static private Object s_syncObj = new Object();

	public static void show(Context aContext, int aResId)
	{
		show(aContext, aResId, LENGTH_DEFAULT);
	}

	/**
	 * The resource is resolved to text right away on the calling thread. Only the text and the
	 * context are queued.
	 */
	public static void show(Context aContext, int aResId, int aDuration)
	{
		EvToast.show(aContext, aContext.getText(aResId), aDuration);
	}

	public static void show(Context aContext, CharSequence aText)
	{
		EvToast.show(aContext, aText, LENGTH_DEFAULT);
	}

	public static void show(Context aContext, CharSequence aText, int aDuration)
	{
		synchronized (s_syncObj)
		{
			s_toastList.add(new _ToastData(aContext , aText, aDuration));

			// Only one worker is alive at a time. Calls made while it runs just add to the queue.
			if (s_threadFinishFlag)
			{
				s_threadFinishFlag = false;
				(new Thread(s_threadRunnable)).start();
			}
		}
	}
}
