/*
 * Carries one request's message ID, body attributes and record attributes, plus objects the caller
 * wants attached to the packet. DataProxy.generateNetPacket copies these into a NetSendPacket.
 */
package com.cynonex.common.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 事务请求参数类，使用POJO模式，发起事务时构造，发送给DataProxy进行相应事务的处理。
 * 
 */
public class RequestParam {

    public enum RequestType {
        Rt_Local, // 本地请求
        Rt_Remote, // 远端请求
        Rt_LocalFirst, // 先本地请求，后远端请求
        Rt_RemoteFirst, // 先远端请求，后本地请求
    }

    public RequestType mType = RequestType.Rt_Remote;

    public String mMsgID = null; // 消息ID

    /**
     * DataProxy may add customer keys here when the user is logged in.
     */
    public Map<String, String> mRequestMap = new HashMap<String, String>(); // 请求的Map

    public Map<String, String> mStbRecordsMap = new HashMap<String, String>();// 歌曲记录

    public Object exMsg = null; // 外发消息，在返回结果中传回

    public Object mUserInfo = null; // 用户信息

    public int mResendTims = 0; // 失败重发次数

}
