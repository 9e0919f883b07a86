/*
 * Forwards network responses and their performance statistics to registered listeners through an
 * Android Handler, so the callbacks run on the thread whose Looper was current when init ran.
 * updateNetMsg wraps both values in an EventData and posts it, and the Handler callback hands it
 * to every listener. init must be called before updateNetMsg, or events are silently dropped.
 */
package com.cynonex.common.net.NetEventOpt;

import android.os.Handler;
import android.os.Message;

import com.cynonex.common.StatisticLog.NetworkStatisticCache;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;

public class NetEventProxy
{
	/**
	 * Registered listeners, kept without duplicates and guarded by the class lock.
	 */
	private static ArrayList<IOnNetMsgListener> mMsgListeners = new ArrayList<IOnNetMsgListener>();

	private static Handler mHandler = null;
	private static Handler.Callback mCallback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Messages that carry no EventData are still consumed by returning true, but reach no
			// listener.
			if (null != msg.obj && msg.obj instanceof EventData)
			{
				activeListener((EventData) msg.obj);
			}
			return true;
		}
	};

	public static void init()
	{
		// The Handler binds to the calling thread's Looper, so that thread needs one.
		mHandler = new Handler(mCallback);
	}

	public synchronized static void addOnNetMsgListener(IOnNetMsgListener listener)
	{
		if (listener != null)
		{
			if (mMsgListeners == null)
			{
				mMsgListeners = new ArrayList<IOnNetMsgListener>();
			}
			// contains compares with equals, so adding the same listener twice keeps a single
			// entry.
			if (!mMsgListeners.contains(listener))
			{
				mMsgListeners.add(listener);
			}
		}
	}

	public synchronized static void removeOnNetMsgListener(IOnNetMsgListener listener)
	{
		if (listener != null && (mMsgListeners != null || mMsgListeners.size() != 0))
		{
			if (mMsgListeners.contains(listener))
			{
				mMsgListeners.remove(listener);
			}
		}
	}

	/**
	 * 
	 * @param recvInfo
	 *            返回结果，包括消息id、返回结构体、应答对应的请求消息id等信息
	 * @param netLog
	 *            当前接口的性能数据，格式：<接口名，发送数据，接收数据，发送时间，接收时间，请求数据总大小，请求压缩前大小，应答数据总大小，解压后数据大小>
	 */
	public synchronized static void updateNetMsg(ResultPacket recvInfo, NetworkStatisticCache.NTSData netLog)
	{
		// Until init has run, mHandler is null and the event is discarded.
		if (mHandler != null)
		{
			Message msg = mHandler.obtainMessage();
			EventData eventData = new EventData();
			eventData.recvInfo = recvInfo;
			eventData.data = netLog;
			msg.obj = eventData;
			mHandler.sendMessage(msg);
		}
	}

	private synchronized static void activeListener(EventData eventData)
	{
		if (mMsgListeners != null && mMsgListeners.size() > 0 && eventData != null)
		{
			// Iterating a copy lets a listener add or remove listeners inside onNetMsg without
			// modifying the list being walked.
			ArrayList<IOnNetMsgListener> netMsgListener = new ArrayList<IOnNetMsgListener>();
			netMsgListener.addAll(mMsgListeners);

			for (int i = 0; i < netMsgListener.size(); ++i)
			{
				IOnNetMsgListener listener = netMsgListener.get(i);
				listener.onNetMsg(eventData.recvInfo, eventData.data);
			}
		}
	}

	/**
	 * @description 网络消息的性能统计类的监听函数
	 */
	public interface IOnNetMsgListener
	{
		/**
		 * @param recvInfo
		 *            请求的数据包的一切信息，包括消息id和应答数据
		 * @param netLog
		 *            网络消息的性能数据
		 */
		public void onNetMsg(ResultPacket recvInfo, NetworkStatisticCache.NTSData netLog);
	}

	/**
	 * 上传上来的消息处理 EventData
	 */
	static class EventData
	{
		ResultPacket recvInfo = null;
		NetworkStatisticCache.NTSData data = null;
	}
}
