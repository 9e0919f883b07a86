/*
 * Callback for network events: onEvent receives an event id from the constants here and an Object
 * array whose contents depend on that id. The ids fall into groups: 0x00–0x06 for socket send and
 * receive stages, received data and UI updates, 0x20–0x21 for downloads, and 0x30 for auth status.
 */
package com.cynonex.common.mstb.net;

public interface INetEventListener {
    /**
     * socket 发包之前
     */
    public static final int EV_EVENT_NET_PRE_SEND = 0x00;

    /**
     * socket 发包之后
     */
    public static final int EV_EVENT_NET_POST_SEND = 0x01;

    /**
     * socket 收包之前
     */
    public static final int EV_EVENT_NET_PRE_RECV = 0x02;

    /**
     * socket 收包之后
     */
    public static final int EV_EVENT_NET_POST_RECV = 0x03;

    /**
     * 发现下载不存在的 url
     */
    public static final int EV_EVENT_NET_RECV_URI = 0x04;

    public static final int EV_EVENT_NET_RECV_DATA = 0x05;

    public static final int EV_EVENT_NET_UPDATE_UI = 0x06;

    public static final int EV_EVENT_DOWNLOAD_FILE = 0x20;

    public static final int EV_EVENT_DOWNLOAD_IMAGE = 0x21;
    
    public static final int EV_EVENT_AUTH_STATUS = 0x30;

    public boolean onEvent(int nEventId, Object[] params);
}
