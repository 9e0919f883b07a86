/*
 * Keeps a process-wide cache of the current Wi-Fi connection and DHCP details, read from the
 * system WifiManager. A listener registered with NetState at construction refreshes the cache when
 * the network type becomes Wi-Fi and clears it otherwise. Most getters call checkConnectionState
 * first, which clears the cache off Wi-Fi and refills it only when empty, so they can return the
 * last fetched data. getWifiInfo instead always refetches and copies the fields into a plain
 * EvWifiInfo.
 */
package com.cynonex.common.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IBaseEvent;
import com.cynonex.common.utils.EvTimeUtil;

public class WifiState {
    private static final String TAG = WifiState.class.getSimpleName();
    /**
     * Single shared instance, created by whichever of init or getInstance runs first; later init
     * calls ignore their context.
     */
    private static WifiState mInstance = null;
    private Context mContext = null;
    private WifiInfo mWifiInfo = null;
    private DhcpInfo mDhcpInfo = null;
    /**
     * The event data is expected to be the network type as a numeric String; data that is not a
     * String or not a number lands in the catch and clears the cache, as does any non-Wi-Fi type.
     */
    private IBaseEvent mOnNetStateChangedListener = new IBaseEvent() {
        
        @Override
        public void onEvent(Object sender, Object data) {
            try {
                // “1”为wifi
                int netType = Integer.valueOf((String) data);
                EvLog.i(TAG, "net state changed:" + netType);
                if (netType == NetState.NETWORK_WIFI) {
                    initConnectionWifiInfo();
                } else {
                    mWifiInfo = null;
                    mDhcpInfo = null;
                }
            } catch (Exception e) {
                mWifiInfo = null;
                mDhcpInfo = null;
                e.printStackTrace();
            }
        }
    };

    /**
     * A null context falls back to the application context. The listener is registered once, since
     * the constructor runs only while mInstance is null.
     */
    private WifiState(Context context) {
        mContext = context;
        if (context == null) {
            mContext = EvAppContext.getAppContext();
        }
        NetState.getInstance().addNetworkChangeListener(mOnNetStateChangedListener);
    }

    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new WifiState(context);
        }
    }

    public static WifiState getInstance() {
        if (mInstance == null) {
            mInstance = new WifiState(EvAppContext.getAppContext());
        }
        EvLog.i(TAG, "get WifiState instance");
        return mInstance;
    }

    /**
     * With Wi-Fi switched off both fields become null, so the getters then report their
     * no-connection values.
     */
    private void initConnectionWifiInfo() {
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            mWifiInfo = mWifiManager.getConnectionInfo();
            mDhcpInfo = mWifiManager.getDhcpInfo();
        } else {
            EvLog.i(TAG, "wifi is disabled ,failed to get wifi info");
            mWifiInfo = null;
            mDhcpInfo = null;
        }

    }

    /**
     * 检查当前连接状态，如果为wifi状态且尚无wifi信息则刷新当前wifi信息，否则清空
     * 
     * @return void
     */
    private void checkConnectionState() {
        if (NetState.getInstance().getNetworkType() == NetState.NETWORK_WIFI) {
            if (mWifiInfo == null) {
                initConnectionWifiInfo();
            }
        } else {
            mWifiInfo = null;
            mDhcpInfo = null;
        }
    }

    public EvWifiInfo getWifiInfo() {
        EvWifiInfo info = new EvWifiInfo();
        // Refetches even when cached data exists, unlike the getters below.
        initConnectionWifiInfo();
        if (mWifiInfo != null) {
            info.ssid = mWifiInfo.getSSID();
            info.bssid = mWifiInfo.getBSSID();
            info.linkSpeed = mWifiInfo.getLinkSpeed();
            info.networkId = mWifiInfo.getNetworkId();
            info.rssi = mWifiInfo.getRssi();
            // Maps the RSSI onto 10 buckets, so signalLevel ranges from 0 to 9.
            info.signalLevel = WifiManager.calculateSignalLevel(mWifiInfo.getRssi(), 10);
            info.macAddress = mWifiInfo.getMacAddress();
            info.startTime = EvTimeUtil.getCurrentTimeMillis();
        }
        if (mDhcpInfo != null) {
            // These re-run checkConnectionState, which on a non-Wi-Fi network type clears the
            // fields just fetched and yields null.
            info.gateWayIp = getGateWayIp();
            info.ipAddress = getIpAddress();
        }
        return info;
    }

    /**
     * 获取当前连接信息
     * 
     * @return WifiInfo
     */
    public WifiInfo getConnectionWifiInfo() {
        checkConnectionState();
        return mWifiInfo;
    }

    /**
     * 获取当前连接的dhcpinfo
     * 
     * @return DhcpInfo
     */
    public DhcpInfo getDhcpInfo() {
        checkConnectionState();
        return mDhcpInfo;
    }

    /**
     * 获取网关IP
     * 
     * @return String
     */
    public String getGateWayIp() {
        checkConnectionState();
        return mDhcpInfo == null ? null : Formatter.formatIpAddress(mDhcpInfo.gateway);
    }

    public String getSSID() {
        checkConnectionState();
        return mWifiInfo == null ? null : mWifiInfo.getSSID();
    }

    public String getBSSID() {
        checkConnectionState();
        return mWifiInfo == null ? null : mWifiInfo.getBSSID();
    }

    public String getMacAddress() {
        checkConnectionState();
        return mWifiInfo == null ? null : mWifiInfo.getMacAddress();
    }

    public SupplicantState getSupplicantState() {
        checkConnectionState();
        return mWifiInfo == null ? null : mWifiInfo.getSupplicantState();
    }

    public String getIpAddress() {
        checkConnectionState();
        String ipString = null;
        if (mWifiInfo != null) {
            int ip = mWifiInfo.getIpAddress();
            // WifiInfo stores the IPv4 address with the first octet in the low byte, so 0x0101A8C0
            // becomes 192.168.1.1. The address comes from WifiInfo, not from the DHCP data.
            ipString = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                    + ((ip >> 24) & 0xFF);
        }
        return ipString;
    }

    public int getLinkSpeed() {
        checkConnectionState();
        // -2 marks no connection, kept apart from a real speed of 0.
        return mWifiInfo == null ? -2 : mWifiInfo.getLinkSpeed();
    }

    public int getNetworkId() {
        checkConnectionState();
        return mWifiInfo == null ? 0 : mWifiInfo.getNetworkId();
    }

    public int getRssi() {
        checkConnectionState();
        return mWifiInfo == null ? 0 : mWifiInfo.getRssi();
    }

    public NetworkInfo.DetailedState getDetailedStateOf() {
        // Goes through getSupplicantState, so it also refreshes the cache and passes null when
        // there is no Wi-Fi info.
        return WifiInfo.getDetailedStateOf(getSupplicantState());
    }

    public boolean getHiddenSSID() {
        checkConnectionState();
        return mWifiInfo == null ? false : mWifiInfo.getHiddenSSID();
    }

    /**
     * Plain value holder; when no Wi-Fi info is available the fields keep these defaults,
     * including _id of -1 and startTime of 0.
     */
    public static class EvWifiInfo {

        public String ssid = null;
        public int linkSpeed = 0;
        public int signalLevel = 0;
        public String gateWayIp = null;
        public String ipAddress = null;
        public int networkId = 0;
        public int rssi = 0;
        public String macAddress = null;
        public String bssid = null;
        public long _id = -1;
        public long startTime = 0;

    }

}
