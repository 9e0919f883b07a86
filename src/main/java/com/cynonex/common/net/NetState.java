/*
 * Tracks, in one process-wide instance, whether the device is on wifi, on mobile or not connected,
 * plus an internal/external mode flag. initNetworkState must run first: it stores the Context and
 * reads the current state from ConnectivityManager. startMonitoringConnection then registers a
 * receiver that updates the type on each connectivity broadcast. When the type changes to a
 * connected one, registered IBaseEvent listeners get the old and new type as decimal strings, and
 * the receiver also clears the cached local IP and sets reconnect flags on EvNetworkProxy. A move
 * to NETWORK_NOT_CONNECT notifies no listeners.
 */
package com.cynonex.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IBaseEvent;

import java.util.Iterator;
import java.util.Vector;

public class NetState {


	public enum InternalMode {
		IM_EXTERNAL, IM_INTERNAL
	}
	
	public static final int NETWORK_MOBILE = 0; ///其它网络
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_NOT_CONNECT = 3; ///网络无连接
	
	private static NetState mInstance = null;
	private static String mLocalIP = null;  				// 本地IP
	
	private int mNetworkType=NETWORK_MOBILE;
	private InternalMode mInternalMode = InternalMode.IM_EXTERNAL;
	
	private Context mContext = null;
	/**
	 * Listeners are called in the order they were added.
	 */
	private Vector<IBaseEvent> mNetworkChangeListener = new Vector<IBaseEvent>();    ///<<网络类型变化事件
	
	private NetState() {
		mNetworkType=NETWORK_MOBILE;
		mInternalMode = InternalMode.IM_EXTERNAL;
		
	}
	
	/**
	 * add network state change listener, notified with the old and new network type
	 * @param listener
	 */
	public void addNetworkChangeListener(IBaseEvent listener) {
		mNetworkChangeListener.add(listener);
	}
	
	/**
	 * remove network state change listener
	 * @param listener
	 */
	public void removeNetworkChangeListener(IBaseEvent listener) {
		mNetworkChangeListener.remove(listener);
	}
	
	/**
	 * Types are passed as strings because onEvent takes strings; for example, a move from wifi to
	 * mobile calls onEvent("1", "0").
	 */
	private void activeNetworkChangeListener(int oldType, int newType ) {
		synchronized(this) {
			final String oldString = String.valueOf(oldType);
			final String newString = String.valueOf(newType);

			for (Iterator<IBaseEvent> it = mNetworkChangeListener.iterator(); it
					.hasNext();) {
				IBaseEvent listener = it.next();
				listener.onEvent(oldString, newString);
			}
		}
	}
	
	/**
	 * 初始化网络状态
	 * @param context 上下文
	 */
	public void initNetworkState(Context context) {
		mContext = context;
		
		ConnectivityManager conMan = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int nOldNetworkType = mNetworkType;
		
		// Wifi is checked first, so when wifi and mobile are both connected the type is
		// NETWORK_WIFI. Mobile info may be null, which is treated as DISCONNECTED.
		NetworkInfo.State wifi = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();

		if (wifi == NetworkInfo.State.CONNECTED) {
			mNetworkType = NETWORK_WIFI;
		}
		else {
			NetworkInfo mobileInfo = conMan.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = (mobileInfo != null) ? mobileInfo.getState()
					: NetworkInfo.State.DISCONNECTED;
			if (mobile == NetworkInfo.State.CONNECTED) {
				mNetworkType = NETWORK_MOBILE;
			} else {
				mNetworkType = NETWORK_NOT_CONNECT;
				EvLog.assertMsg("network not conect");
			}
		}
		
		
		// The field starts at NETWORK_MOBILE, so a first call that finds mobile notifies nobody,
		// while one that finds wifi notifies ("0", "1").
		if ( nOldNetworkType != mNetworkType && mNetworkType!= NETWORK_NOT_CONNECT)
			activeNetworkChangeListener( nOldNetworkType,mNetworkType );
	}

	/**
	 * Registers nothing until initNetworkState has set mContext.
	 */
	public synchronized void startMonitoringConnection() {
		if (mContext != null) {
			IntentFilter aFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);

			mContext.registerReceiver(mConnectStatusReceiver, aFilter);
		}
	}

	/**
	 * Pair this with a prior startMonitoringConnection, because Android's unregisterReceiver
	 * throws for a receiver that is not registered.
	 */
	public synchronized void stopMonitoringConnection() {
		if (mContext != null) {
			mContext.unregisterReceiver(mConnectStatusReceiver);
		}
	}

	
	public static synchronized NetState getInstance() {
		if (mInstance == null) {
			mInstance = new NetState();
		}
    	return mInstance;
	}
	
	public int getNetworkType() {
		return mNetworkType;
	}

	public boolean isConnected() {
		return ( mNetworkType != NETWORK_NOT_CONNECT );
		
	}

	public void setInternalMode(InternalMode mode) {
		EvLog.i("NetState", "set net state:" +mode.toString());
		
		mInternalMode = mode;
	}
	
	public InternalMode getInternalMode() {
		return mInternalMode;
	}
	
	public static String getLocalIpAddress() {
		return "192.168.0.1";
	}
	

	/**
	 * Stops monitoring before dropping the instance, so the receiver no longer updates the
	 * discarded object; the next getInstance builds a fresh one with default state.
	 */
	public static void destoryInstance() {
		if ( mInstance != null )
			mInstance.stopMonitoringConnection();
		
		mInstance = null;
	}

	private BroadcastReceiver mConnectStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean noConnectivity = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

				NetworkInfo aNetworkInfo = (NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

				// A connected network that is neither mobile nor wifi leaves mNetworkType as it
				// was, so nothing is notified.
				if (!noConnectivity) {
					int oldNetworkType = mNetworkType;
					if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						EvLog.v("NetState","set to mobile");
						mNetworkType = NETWORK_MOBILE;
					} else if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						EvLog.v("NetState","set to wifi");
						mNetworkType = NETWORK_WIFI;
					}
					
					if ( mNetworkType != oldNetworkType){
						EvLog.v("网络发生变化，socket重新连接");
						// The cached local IP is dropped whenever the connection type changes.
						mLocalIP = null;
						EvNetworkProxy.getInstance().setReconnectFlags();
						
						activeNetworkChangeListener( oldNetworkType, mNetworkType );
					}
				} else if ( aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || 
						aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
					// Only the loss of a mobile or wifi network marks the state not connected; no
					// listener is called and the reconnect flags are left as they are.
					mNetworkType = NETWORK_NOT_CONNECT;
					EvLog.e("set to not connect");
				}


			}
		}
	};
}
