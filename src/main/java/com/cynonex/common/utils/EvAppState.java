/*
 * Process-wide singleton holding the app's connection state: the main DC, DC and internal and
 * external gateway addresses, user agent strings, verification code, token and several device
 * identifiers. The address setters notify listeners registered with addIPChangeListener and pass
 * the destination that changed. The STB state object fires the same notification with DEST_STB
 * through the listener wired in the constructor. setContext loads the saved DC device tag from
 * SharedPreferences, and setDeviceTagGotFromDC writes it back. getGWIP picks the internal or
 * external gateway from the current network mode.
 */
package com.cynonex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IBaseEvent;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.net.EvNetworkConst.DestType;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.NetState.InternalMode;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

// 处理用户登陆状态,不进行状态广播,如果外部有需要,可以添加相应的广播。
public class EvAppState {

	public static final String tag = EvAppState.class.getName();
	public static  EvAppState mInstance = null; 
	
	// 各个状态数据
	private String mMainDCAddr = "192.168.73.133";
	private String mDCAddr = "192.168.73.133";
    private String mGWInternalAddr = "192.168.73.133";
	private String mGWExternalAddr = "192.168.73.133";
	private String mUserAgent = "kmdg/1.0.0.1/1/android"; 
	private String mWebViewUserAgent = "kmdg/1.0.0.1/1/android"; 
	
	private String mValidCode = ""; // 验证码
	private String mToken = null;   // token

	// IP改变的回调列表
	private Vector<IBaseEvent> mIPChangeEvents = null;

	// 基本数据互斥信号量
	private String mSync = "syncappstate";

	// 机顶盒操作
	private EvStbState mStbState = null;

	private EvCustomerState mCustomerState = null;
	
	// 通过卡拉OK协议获取的设备唯一标识
	private String mDeviceToken = null;
	// 通过IMEI获取的设备唯一标识
	private String mDeviceIMEI = null;
	// 通过DC获取的设备唯一标识
	private String mDeviceTagGotFromDC = null;
	// 设备MAC
	private String mDeviceMac = null;

	/**
	 * When true, getMainDCIPByHostName returns a fixed address instead of resolving the host name.
	 */
	private boolean debug_for_interIP = false;

	private Context mContext = null;
	private boolean mIsGrayTest = false;	// 是否为灰度测试,默认为false
	
	
	private EvAppState()
	{
		mIPChangeEvents = new Vector<IBaseEvent>();
		mStbState = new EvStbState();
		// Relays IP changes from the STB state to this object's listeners as DEST_STB, so
		// listeners receive STB changes through the same callback as DC and gateway changes.
		mStbState.setIPChangeListener(new IOnEventListener() {

			@Override
			public void onEvent(Object arg) {
				activeIPChangeListener(DestType.DEST_STB);
			}
		});
		mCustomerState = new EvCustomerState();
	}

    public void setUserAgent(String appVer) {
        // A null or empty version keeps the previous strings. Example: appVer 3.1 yields
        // kmdg/3.1/2/android, and the web view variant appends the Android release, such as
        // kmdg/3.1/2/android/9.
        if (appVer != null && appVer.length() > 0) {
            mUserAgent = "kmdg/" + appVer + "/2/android";
            mWebViewUserAgent = "kmdg/" + appVer + "/2/android/" + Build.VERSION.RELEASE;
        }
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public String getWebViewUserAgent() {
        return mWebViewUserAgent;
    }

	public boolean isInternalNetwork()
	{
		return  (NetState.getInstance().getInternalMode() == InternalMode.IM_INTERNAL);
	}

	public void addIPChangeListener(IBaseEvent event)
	{
		// mSync guards the listener list. The Vector also synchronizes internally, but iterating
		// over it needs this outer lock.
		synchronized (this.mSync)
		{
			this.mIPChangeEvents.add(event);
		}
	}

	public void removeIPChangeListener(IBaseEvent event)
	{
		synchronized (this.mSync)
		{
			Iterator<IBaseEvent> ite = this.mIPChangeEvents.iterator();
			while(ite.hasNext())
			{
				IBaseEvent curEvent = ite.next();
				// Matches by identity and removes only the first match, so a listener added twice
				// must be removed twice.
				if (curEvent == event)
				{
					ite.remove();
					break;
				}
			}
		}
	}

	private void activeIPChangeListener(DestType type)
	{
		// Callbacks run on the caller's thread while mSync is held, so a slow listener holds up
		// registration and other notifications.
		synchronized (this.mSync)
		{
			Iterator<IBaseEvent> ite = this.mIPChangeEvents.iterator();
			while(ite.hasNext())
			{
				IBaseEvent curEvent = ite.next();
				curEvent.onEvent(type,null);
			}
		}
	}

	// 通过域名解析主DC的IP,最多尝试两次,解析失败返回null
	public  String getMainDCIPByHostName()
	{
		if (this.debug_for_interIP)
		{
			return "192.168.73.139";
		}
		else
		{
			// Makes two lookup attempts. An UnknownHostException on the first attempt is logged
			// and the lookup is retried; null is returned only after both attempts fail.
			for (int i = 0; i < 2; i++) {
				try {
					InetAddress addr = InetAddress.getByName("appaccess.service.example");
					if (addr != null) {
						String mainIp = addr.getHostAddress();
						EvLog.v("main ip = " + mMainDCAddr);
						return mainIp;
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
					EvLog.e(tag, "can not find appaccess.service.example");
				}
			}
		}
		return null;
	}

	/**
	 * Lazily creates the instance under the class lock. After destoryInstance, the next call
	 * builds a fresh instance with the default addresses and no listeners.
	 */
	public static synchronized EvAppState getInstance() {
		if (null == mInstance) {
			mInstance = new EvAppState();
		}
		return mInstance;
	}
	
	public void setContext(Context context) {
		mContext = context;
		mCustomerState.setContext(context);
		// Reloads the DC device tag from preferences, replacing the in-memory value with the saved
		// one or with null.
		getSavedDeviceTagGotFromDC();
	}

	public Context getContext() {
		return mContext;
	}
	
	// 用户的本机ip
	public String getLocalIP() {
		return NetState.getLocalIpAddress();
	}

	public void setGWInternalIP(String gwIP) {
		// Compares references, not contents, so a new but equal string still counts as a change
		// and notifies listeners. A null address is stored without notifying.
		if (this.mGWInternalAddr != gwIP) {
			mGWInternalAddr = gwIP;
			if (gwIP != null) {
				activeIPChangeListener(DestType.DEST_GW);
			}
		}
	}
	
	public String getGWInternalIP() {
		return mGWInternalAddr;
	}

	public void setGWExternalIP(String extGWIP) {
		// Compares contents through EvStringUtil.isEqual. Setting null clears the address without
		// notifying listeners.
		if (false == EvStringUtil.isEqual(this.mGWExternalAddr, extGWIP, false))
		{
			mGWExternalAddr = extGWIP;
			if (extGWIP != null) {
				activeIPChangeListener(DestType.DEST_GW);
			}
		}
	}
	
	public String getGWExternalIp() {
		return mGWExternalAddr;
	}
	
	public String getGWIP() {
		String gwIp = null;
		// The choice follows NetState's internal mode, so the result can switch between calls
		// without any setter running.
		if (isInternalNetwork()) {
			gwIp = mGWInternalAddr;
		} else {
			gwIp = mGWExternalAddr;
		}
		return gwIp;
	}

	public void setDCIP(String dcIP) {
		// Same reference check and null rule as setGWInternalIP, but listeners receive DEST_DC.
		if (this.mDCAddr != dcIP) {
			mDCAddr = dcIP;
			if (dcIP != null) {
				activeIPChangeListener(DestType.DEST_DC);
			}
		}
	}
	
	public String getDCIP() {
		return mDCAddr;
	}
	
	public String getMainDCIP() {
		return mMainDCAddr;
	}

	public void setMainDCIP(String ip)
	{
		// Same reference check and null rule as the other address setters, but listeners receive
		// DEST_MAIN.
		if (this.mMainDCAddr != ip)
		{
			mMainDCAddr = ip;
			if (ip != null) {
				activeIPChangeListener(DestType.DEST_MAIN);
			}
		}
	}
	
	public String getValidCode() {
		return mValidCode;
	}

	public void setValidCode(String mValidCode) {
		this.mValidCode = mValidCode;
	}
	
	public void setToken(String token) {
		this.mToken = token;
	}
	public String getToken() {
		return this.mToken;
	}
	
	public String getAppId(){
		return "";
	}

	public String getAppKey() {
		return "";
	}
	
	public void setGrayTest(boolean isGrayTest) {
		this.mIsGrayTest = isGrayTest;
	}
	
	public boolean isGrayTest() {
		return this.mIsGrayTest;
	}

	// 获取设备唯一标示(首选IMEI，IMEI不存在则使用通过卡拉OK协议获取的设备唯一标示;再不存在则使用通过DC获取的设备唯一标识)
	public String getUniqueDeviceTag() {
		// Falls through IMEI, then the device token, then the DC tag. The DC tag is returned as is
		// and may be null, for example before setContext has loaded it.
		if (!EvStringUtil.isEmpty(mDeviceIMEI))
	    {
			return mDeviceIMEI;
	    }
		else if (!EvStringUtil.isEmpty(mDeviceToken))
		{
			return mDeviceToken;
		}
		else
		{
			return mDeviceTagGotFromDC;
		}
	}
	// 保存通过卡拉OK协议获取的设备唯一标识
	public void setDeviceToken(String tokenID) {
		mDeviceToken = tokenID;
	}
	// 获取通过卡拉OK协议获取的设备唯一标识
	public String getDeviceToken() {
		return mDeviceToken;
	}
	// 保存IMEI
	public void setDeviceIMEI(String IMEI) {
		mDeviceIMEI = IMEI;
	}
	// 获取通过IMEI获取的设备唯一标识
	public String getDeviceIMEI() {
		return mDeviceIMEI;
	}

	// 保存通过DC获取的设备唯一标识
	public void setDeviceTagGotFromDC(String deviceTag) {
		mDeviceTagGotFromDC = deviceTag;
		
		// Falls back to the application context so the tag can be saved even if setContext was
		// never called. If both contexts are null, the field is still set but nothing is saved.
		if (null == mContext) {
			mContext = EvAppContext.getAppContext();
		}
		saveDeviceTagGotFromDC(mDeviceTagGotFromDC);
	}

	// 获取通过DC获取的设备唯一标识
	public String getDeviceTagGotFromDC() {
		return mDeviceTagGotFromDC;
	}

	// 通过DC获取的设备唯一标识的存储路径和键
	private static final String PATH_DEVICE_TAG_GOT_FROM_DC = "PATH_DC_DEVICE_TAG";
	private static final String KEY_DEVICE_TAG = "KEY_DEVICE_TAG";

	private void getSavedDeviceTagGotFromDC() {
		if (null == mContext) {
			mContext = EvAppContext.getAppContext();
		}
		// With no context available, the tag is reset to null rather than kept.
		if (null == mContext) {
			mDeviceTagGotFromDC = null;
			return;
		}
		SharedPreferences info = mContext.getSharedPreferences(
	        PATH_DEVICE_TAG_GOT_FROM_DC, Context.MODE_PRIVATE);
		String deviceTag = info.getString(KEY_DEVICE_TAG, null);
		mDeviceTagGotFromDC = deviceTag;
		return;
	}

	// 保存通过DC获取的设备唯一标识
	private void saveDeviceTagGotFromDC(String deviceTag) {
		if (null == mContext) {
			EvLog.w(tag, "context is null");
			return;
		}

		SharedPreferences info = mContext.getSharedPreferences(
				PATH_DEVICE_TAG_GOT_FROM_DC, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();
		editor.putString(KEY_DEVICE_TAG, deviceTag);
		// commit writes synchronously, so this call waits for the disk write.
		editor.commit();
		return;
	}

	public String getDeviceMac()
	{
		int netType = NetState.getInstance().getNetworkType();
		String deviceMac = null;
		// 仅在网络类型为1时读取MAC,其余情况返回null
		if(netType == NetState.NETWORK_WIFI)
		{
			// The MAC is read once and cached; while it stays empty, every call runs the shell
			// read again.
			if (EvStringUtil.isEmpty(mDeviceMac)) {
				InitDeviceMac();
			}
			deviceMac = mDeviceMac;
		}
		
		return deviceMac;
	}
	
	private void InitDeviceMac() {
		String str = "";
		try {
			// Reads the first line of the wlan0 address file through a shell command. A file with
			// no lines leaves mDeviceMac unchanged, and an IOException sets it to null.
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					mDeviceMac = str.trim();// 去空格
					EvLog.i(tag, "mac = " + mDeviceMac);
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			mDeviceMac = null;
		}

	}
	
	private void InitDeviceMac2()
	{
		try {
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements())
			{
				NetworkInterface ni = e.nextElement();
				byte[] mac = ni.getHardwareAddress();
				if(mac != null)
				{
					String macStr = calcMac(mac);
					EvLog.i(tag, "mac:" + macStr);
				}
				else
				{
					EvLog.i(tag, "mac is null");
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	private String calcMac(byte[] mac)
	{
		String macStr = "";
		for(int i = 0; i < mac.length; i ++)
		{
			final byte b = mac[i];
			final int int1 = (b < 0) ? (b + 0x100) : b;
			macStr += Integer.toHexString(int1);
			if(i != (mac.length - 1) ){
			    macStr +="-";
			}
		}
		return macStr;   
	}	

	public EvStbState getStbState() {
		return this.mStbState;
	}
	
	public EvCustomerState getCustomerState() {
		return this.mCustomerState;
	}
	
	/**
	 * Only drops the static reference; code that already holds the old instance keeps using it.
	 */
	public static void destoryInstance() {
		mInstance = null;
	}
}
