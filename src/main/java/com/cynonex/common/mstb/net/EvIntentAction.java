/*
 * Intent action strings that all share one prefix. Intent actions match only by exact string
 * equality, so senders and intent filters must use these same constants, and changing a value
 * breaks matching for any code still using the old text.
 */
package com.cynonex.common.mstb.net;

public class EvIntentAction {
    public static final String ACTION_EXIT = "com.cynonex.MobileKTV.Exit";
    /**
     * 鉴权失败
     */
    public static final String ACTION_STBAUTH_FAIL = "com.cynonex.MobileKTV.StbAuthFail";

    public static final String ACTION_UDPSERVICE_START = "com.cynonex.MobileKTV.UDPService_Start";
    public static final String ACTION_UDPSERVICE = "com.cynonex.MobileKTV.UDPService";
    public static final String ACTION_UDPDATA_URI = "com.cynonex.MobileKTV.UDPDataUri";

    public static final String ACTION_UPDATE_STATUS = "com.cynonex.MobileKTV.UpdateStatus";

    public static final String ACTION_UPDATE_UI = "com.cynonex.MobileKTV.UPDATE_UI";
}
