/*
 * Starts and stops the UDP link to the set-top box and reports the start result back on the
 * handler's thread. initMSTBOperation keeps the caller's listener and starts UDPService.
 * UDPService answers through _onSTBInitResultListener, which hands the flag to _mainThreadHandler.
 * The handler then sets up operations through OperationUtil on success, or tears UDPService down
 * on failure, before telling the listener.
 */
package com.cynonex.common.Operation.InitOperation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.OperationUtil;
import com.cynonex.common.mstb.service.UDPService;
import com.cynonex.common.utils.EvAppState;

public class MSTBOperationManager extends EvOperation
{

	private static MSTBOperationManager _instance = null;
	/**
	 * Listener of the pending init. Each initMSTBOperation call replaces it, so if a second call
	 * comes before the result only the latest caller is told, and it is cleared after being told.
	 */
	private OnMSTBInitResultListener	_savedListener = null;
	public static MSTBOperationManager getInstance()
	{
		if(_instance == null)
		{
			_instance = new MSTBOperationManager();
		}
		return _instance;
	}
	public void initMSTBOperation(MSTBInitParam param,OnMSTBInitResultListener listener)
	{
		_savedListener = listener;
		UDPService.initInstance(param.appContext, param.stbIP,_onSTBInitResultListener);		
	}
	public void destroyMSTBOperation()
	{
		UDPService.destroyInstance();
	}
	
	private UDPService.OnSTBInitResultListener _onSTBInitResultListener = new UDPService.OnSTBInitResultListener()
	{
		
		@Override
		public void onSTBInitResult(boolean bSuccess)
		{
			// UI线程抛出
			Message msg = Message.obtain();
			// The flag travels as arg1, 1 for success and 0 for failure.
			msg.arg1 = bSuccess ? 1 : 0;
			_mainThreadHandler.sendMessage(msg);
			
		}
	};
	/**
	 * Built at field initialisation without a Looper argument, so it delivers on the looper of the
	 * thread that creates the manager.
	 */
	private Handler _mainThreadHandler = new Handler(new Handler.Callback()
	{
		
		@Override
		public boolean handleMessage(Message msg)
		{
			boolean bSuccess = msg.arg1 != 0;
			// 初始化操作
			if(bSuccess)
			{
				OperationUtil.initOperation(!EvAppState.getInstance().getStbState().isOfflineStb(), EvAppState.getInstance().getStbState().isStbNetType_TCP());
			}
			else
			{
				EvLog.w("test", "init udp fail!!!");
				UDPService.destroyInstance();
			}
			if(_savedListener != null)
			{
				EvLog.i(MSTBOperationManager.class.getSimpleName(), "_savedListener.onMSTBInitResult:" + bSuccess);
				_savedListener.onMSTBInitResult(bSuccess);
			}
			_savedListener = null;//call once
			return true;
		}
	});
	public static class MSTBInitParam
	{
		public Context appContext = null;
		public String stbIP = null;
	}
	public interface OnMSTBInitResultListener
	{
		public void onMSTBInitResult(boolean bSuccess);
	}
}
