/*
 * Builds set-top box control and status-query requests and hands them to the DataProxy singleton,
 * either queued with a user object that comes back with the reply or waited on synchronously. The
 * convenience overloads pack their arguments into a StbMsgParam through createParam. createRequest
 * then copies the command id and user object onto a RequestParam and writes only the non-empty
 * body fields into its request map. Callers that need the match id, scoring flag, song user id or
 * extra keys fill a StbMsgParam themselves and use the overload that takes it.
 */
package com.cynonex.common.utils;

import com.cynonex.common.Constant.MsgFormat;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.Map;

/**
 * 向机顶盒发送控制(E400)和状态查询(E404)消息.
 * body: controltype = 主类型(StbMsgConst.Type_*, E404 为查询的状态类型), controlvalue = 子类型或歌曲id,
 * 点歌时另带 matchid, kp(评分标记), songusrid 及扩展参数; roombindingcode 等由 MsgPacker 加上.
 */
public class EvStbMsg
{
    public static class StbMsgParam
    {
        /**
         * Copied to RequestParam.mMsgID by createRequest.
         */
        public String cmdId = null;
        public String controlType = null;
        public String controlValue = null;
        public String matchId = null;
        public String pfFlags = null;
        public String songusrId = null;
        public Map<String, String> extParams = null;
        public SongInfo songInfo = null;
        public Object usrInfoObject = null; ///< 随回复原样带回(ResultPacket.mUserInfo)
    }

    public static void sendStbCtrlRequest(String cmdId, int type, int value, Object userInfo)
    {
        // Both ints are sent as decimal strings; for example, type 3 and value 12 become "3" and
        // "12".
        sendStbCtrlRequest(createParam(cmdId, String.valueOf(type), String.valueOf(value), userInfo));
    }

    /**
     * 只带主类型, 如 E404 查询状态类型 20.
     */
    public static void sendStbCtrlRequest(String cmdId, String type, Object userInfo)
    {
        sendStbCtrlRequest(createParam(cmdId, type, null, userInfo));
    }

    public static void sendStbCtrlRequest(StbMsgParam msgParam)
    {
        DataProxy.getInstance().requestData(createRequest(msgParam));
    }

    public static ResultPacket sendStbCtrlSyncRequest(String cmdId, String type, String value)
    {
        // Blocks until the reply arrives, and the request carries a null user object.
        return DataProxy.getInstance().requestDataSync(createRequest(createParam(cmdId, type, value, null)));
    }

    private static StbMsgParam createParam(String cmdId, String type, String value, Object userInfo)
    {
        StbMsgParam msgParam = new StbMsgParam();
        msgParam.cmdId = cmdId;
        msgParam.controlType = type;
        msgParam.controlValue = value;
        msgParam.usrInfoObject = userInfo;
        return msgParam;
    }

    private static RequestParam createRequest(StbMsgParam msgParam)
    {
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = msgParam.cmdId;
        requestParam.mUserInfo = msgParam.usrInfoObject;
        Map<String, Object> map = requestParam.mRequestMap;
        // A field that EvStringUtil.isEmpty rejects leaves its key out of the body instead of
        // sending it blank.
        putIfNotEmpty(map, MsgFormat.MSG_PRO_CONTROLTYPE, msgParam.controlType);
        putIfNotEmpty(map, MsgFormat.MSG_PRO_CONTROLVALUE, msgParam.controlValue);
        putIfNotEmpty(map, MsgFormat.MSG_PRO_MATCH_ID, msgParam.matchId);
        putIfNotEmpty(map, MsgFormat.MSG_PRO_PINGFEN_FLAG, msgParam.pfFlags);
        putIfNotEmpty(map, MsgFormat.MSG_PRO_SONG_USR_ID, msgParam.songusrId);
        // Extra parameters are put in last, so an extra key with the same name as a fixed field
        // replaces that field's value.
        if (msgParam.extParams != null)
        {
            map.putAll(msgParam.extParams);
        }
        return requestParam;
    }

    private static void putIfNotEmpty(Map<String, Object> map, String key, String value)
    {
        if (!EvStringUtil.isEmpty(value))
        {
            map.put(key, value);
        }
    }
}
