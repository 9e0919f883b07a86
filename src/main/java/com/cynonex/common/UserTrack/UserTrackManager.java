/*
 * Builds user-activity reports and bind-result reports and sends them to the server as DataProxy
 * requests. Most public entry points start from getUserTrackDataWithDefaultValue, which fills the
 * company code, customer id, room name and current time from EvAppState. They then set a type and
 * a content payload and pass the record to uploadUserTrackToDC, which routes it by type into a
 * D604 packet. Picture records go through an extra step: the bitmap is PNG-encoded and uploaded
 * with HttpUploadManager, and the D604 packet is sent only from the upload callback. Bind results
 * (D002) and company follow operations (D620) build their RequestParam directly and skip
 * UserTrackData. The static device token is shared state: bind reports carry whatever
 * setDeviceToken last stored, or null before the first call.
 */
package com.cynonex.common.UserTrack;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.Core.Upload.BaseUploadParam;
import com.cynonex.common.Load.HttpUpload.HttpUploadManager;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.Format.Json.JsonParseHelper;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.PushUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, so callers use the class directly and all share the single device token.
 */
public class UserTrackManager
{
    private static final String            TAG                        = UserTrackManager.class.getSimpleName();

    // 用户操作类型，对应用户轨迹包请求中的“用户操作种类”
    public static final int                USER_TRACK_TYPE_PIC        = 0;  // 0--图片
    public static final int                USER_TRACK_TYPE_SEND_TEXT  = 1;  // 1--手写
    public static final int                USER_TRACK_TYPE_SEND_EMOJI = 2;  // 2--设置表情
    public static final int                USER_TRACK_TYPE_ADD_SONG   = 3;  // 3--加歌回包
    public static final int                USER_TRACK_TYPE_TOP_SONG   = 4;  // 4--置顶回包
    public static final int                USER_TRACK_TYPE_DEL_SONG   = 5;  // 5--删除歌曲回包
    public static final int                USER_TRACK_TYPE_BINDING    = 6;  // 6--绑定结果
    public static final int                USER_TRACK_TYPE_COMPANY_FOLLOWED = 7; // 7--关注的企业列表
    public static final int                USER_TRACK_TYPE_TALENT_DIANGE    = 8; // 8--大家都在唱
    public static final int                USER_TRACK_TYPE_LOCALSONG_DIANGE = 9; // 9--识别到的歌曲
    public static final int                USER_TRACK_TYPE_SEND_EMOTICON    = 10; // 10--赠送表情（字符表情？）
    public static final int                USER_TRACK_TYPE_DOWNLOAD_EMOTICON = 11; // 11--下载表情
    /**
     * These three stage values are a separate numbering from the track types above, even though 1
     * to 3 are also the values of SEND_TEXT, SEND_EMOJI and ADD_SONG.
     */
    public static final int USER_TRACK_TYPE_LOCALSONG_DIANGE_STAGE1    = 1; // 识别的第一阶段：在线下载前
    public static final int USER_TRACK_TYPE_LOCALSONG_DIANGE_STAGE2    = 2; // 识别的第二阶段：在线下载完成
    public static final int USER_TRACK_TYPE_LOCALSONG_DIANGE_STAGE3    = 3; // 识别的第三阶段：点歌请求发送完成

    /**
     * Read by both D002 builders when they run, so setDeviceToken must be called first if the bind
     * report should carry a token.
     */
    private static String                  mDeviceToken               = null;
    /**
     * Passed to the HTTP upload of picture tracks as its retry limit; the D604, D002 and D620
     * requests do not use it.
     */
    private static final int               MAX_RETRY_TIMES            = 3;              // 上传相关信息时，最大重试次数
    /**
     * Sent as the decimal string in bindingrescode. In this class only BIND_RESULT_SUCCESS is
     * tested: it decides the networktype argument and the success flag given to StatisticLog.
     */
    public static final int BIND_RESULT_DEFAULT    = -1;
    public static final int BIND_RESULT_SUCCESS    = 0;
    public static final int BIND_RESULT_STB_FAIL   = 1;
    public static final int BIND_RESULT_DC_FAIL    = 2;
    public static final int BIND_RESULT_GW_FAIL    = 3;
    public static final int BIND_RESULT_NETWORK_FAIL    = 4;

    /**
     * Passed unchanged as the D620 "type" field, for example 2 becomes "2".
     * uploadUserTrackFollowedCompany does not check that optType is one of these three values.
     */
    public static final int COMPANY_FELLOW_OPT_TYPE_ADD = 0;
    public static final int COMPANY_FELLOW_OPT_TYPE_CANCEL = 1;
    public static final int COMPANY_FELLOW_OPT_TYPE_AUTO_ADD = 2; // 自动关注某个公司
    
    
    // 用户轨迹上传功能开关
    private static final boolean            UPLOAD_USER_TRACK_ENABLE   = true;
    /**
     * 设置设备ID（token）
     * 
     * @param deviceToken
     *            设备ID
     */
    public static void setDeviceToken(String deviceToken)
    {
        mDeviceToken = deviceToken;
    }

    /**
     * Mutable record for one track event. type decides which branch of uploadUserTrackToDC handles
     * it, and the remaining fields become the D604 request fields in getRequestParam.
     */
    public static class UserTrackData
    {
        public int    type       = -1;                    // 根据定义决定后续的json包格式. 例如，设置背景，则内容格式为"{bgcode:1111}"
        public String roomId     = null;           // 用户房间id
        public String roomName   = null;           // 用户房间名字
        public String companyCode= null;           // 用户公司id
        /**
         * Holds a String, a JSON object or array built by JsonParseHelper, a caller-supplied
         * JSONObject, or the upload reply message for pictures. getRequestParam puts it into the
         * request map as it is.
         */
        public Object content      = null;        // 用户轨迹内容
        public String time       = null;           // 用户操作时间，格式"yyyy-MM-dd hh24:mi:ss"， 例子：2014-05-08 14:00:30
        public String customerId = null;           // 用户CUID
        /**
         * Read only on the picture path, where it is PNG-encoded before upload; other types leave
         * it null.
         */
        public Bitmap bm = null;
        public String suffixName = null;            // 上传的文件后缀名
        /**
         * Passing null leaves every field at its default, with type -1, which uploadUserTrackToDC
         * ignores. A non-null source is copied field by field, so bm and content refer to the same
         * objects as the source.
         */
        public UserTrackData(UserTrackData data){
            if(data!=null){
                type = data.type;
                roomId = data.roomId;
                roomName = data.roomName;
                companyCode = data.companyCode;
                content = data.content;
                time = data.time;
                customerId = data.customerId;
                bm = data.bm;
            }
        }
    }
    /**
     * 构造一个标准上传轨迹数据请求包
     * 
     * @param data
     *            数据
     * @return 请求参数
     */
    private static RequestParam getRequestParam(UserTrackData data)
    {
        // D604 is the message id of every track packet sent from this class; bind and follow
        // reports use D002 and D620.
        RequestParam param = new RequestParam();
        param.mMsgID = "D604";
        // type is sent as a decimal string, so USER_TRACK_TYPE_PIC goes out as "0".
        param.mRequestMap.put("type", String.valueOf(data.type));
        param.mRequestMap.put("roomid", data.roomId);
        param.mRequestMap.put("roomname", data.roomName);
        param.mRequestMap.put("companycode", data.companyCode);
        param.mRequestMap.put("content", data.content);
        param.mRequestMap.put("time", data.time);
        param.mRequestMap.put("customerid", data.customerId);
        return param;
    }

    private static UserTrackData getUserTrackDataWithDefaultValue(){
        UserTrackData data = new UserTrackData(null);
        data.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        data.customerId = EvAppState.getInstance().getCustomerState().getCustomID();
        // roomId is always an empty string on this path; only the room name comes from the set-top
        // box state.
        data.roomId = "";
        data.roomName = EvAppState.getInstance().getStbState().getRoomName();
        // The time is taken when the record is built. For pictures this is before compression and
        // upload, not when the D604 packet is finally sent.
        data.time = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
        return data;
    }
    
    /**
     * A null record is ignored. The request is sent without handling any response here, so the
     * caller gets no result.
     */
    private static void sendUploadPacket(UserTrackData data){
        if(data!=null){
            RequestParam param = getRequestParam(data);
            DataProxy.getInstance().requestData(param);
        }
    }
    /**
     * data must not be null, which uploadUserTrackToDC has already checked. When bm is null the
     * method does nothing and logs nothing.
     */
    private static void uploadPictureToDC(final UserTrackData data){
        if(data.bm!=null){
            
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try{
                // PNG is lossless, so the quality argument of 100 has no effect on the output. If
                // compression throws, the method returns with no upload and no track packet.
                data.bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            }catch(Exception e)
            {
                return;
            }
            
            BaseUploadParam param = new BaseUploadParam();
            // The whole encoded image is held in memory as a single byte array for the upload.
            param.srcBytes = baos.toByteArray();
            param.usingDefaultServerAddr = true;
            param.max_retry_times = MAX_RETRY_TIMES;
            param.suffixName = data.suffixName;
            // Only a LoadStatus_Complete result with a non-null msg leads to a track packet. Any
            // other status, or a complete result without a message, ends the picture track with
            // nothing sent.
            param.listener = new IOnLoadListener(){

                @Override
                public void onLoad(BaseLoadResult result)
                {
                    if (result.status == LoadStatus.LoadStatus_Complete)
                    {
                        if (result.msg != null)
                        {
                            // A copy is made so the record the caller built is not changed. Its
                            // content is replaced by the upload reply, so the server receives that
                            // reply message instead of the image bytes.
                            UserTrackData newData = new UserTrackData(data);
                            newData.content = result.msg;
                            sendUploadPacket(newData);
                        }
                    }
                }
                
            };
            HttpUploadManager.getInstance().upload(param);
        }
    }
    public static void uploadUserTrackToDC(UserTrackData data)
    {
        // The flag is a compile-time true, so this check always passes. Setting it false would
        // stop every D604 track, but the D002 and D620 reports do not pass through here and would
        // still be sent.
        if (!UPLOAD_USER_TRACK_ENABLE)
        {
            EvLog.d(TAG, "Function is disabled.");
            return;
        }
        // A null record is logged at warning level and dropped.
        if(data==null){
            EvLog.w(TAG, "data error!!!");
            return;
        }
        // A type outside the listed cases matches no branch and nothing is sent, for example the
        // default -1 from the copy constructor.
        switch(data.type)
        {
        case USER_TRACK_TYPE_PIC:
            uploadPictureToDC(data);
            break;
        case USER_TRACK_TYPE_SEND_TEXT: // text=大家新年快乐，天天向上！
        case USER_TRACK_TYPE_SEND_EMOJI:// emoji= {bgcode:12345678}
        case USER_TRACK_TYPE_ADD_SONG:// addition=\{sid:23333\}", 
        case USER_TRACK_TYPE_TOP_SONG:// topping=\{sid:23333\}
        case USER_TRACK_TYPE_DEL_SONG:// delete=\{sid:23333\}
        case USER_TRACK_TYPE_BINDING://binding = [{"pid": ..., "bindtime": ..., "roomname": ..., "roomid": ..., "targetid": ...}, ...]
        case USER_TRACK_TYPE_COMPANY_FOLLOWED:// 本地标识一个已经关注的公司列表（多个公司）
        case USER_TRACK_TYPE_TALENT_DIANGE:
        case USER_TRACK_TYPE_LOCALSONG_DIANGE:
        case USER_TRACK_TYPE_SEND_EMOTICON:
        case USER_TRACK_TYPE_DOWNLOAD_EMOTICON:
            sendUploadPacket(data);
            break;
        }

        
    }

    /**
     * A null bitmap sends nothing. suffixName is not checked and is only used for the file upload,
     * not in the D604 packet.
     */
    public static void uploadUserTrackOnStbPicture(final Bitmap bm, final String suffixName){
        if(bm!=null){
            UserTrackData data = getUserTrackDataWithDefaultValue();
            data.type = USER_TRACK_TYPE_PIC;
            data.bm = bm;
            data.suffixName = suffixName;
            uploadUserTrackToDC(data);
        }
    }
    // type:USER_TRACK_TYPE_SEND_TEXT
    public static void uploadUserTrackOnStbText(final String message)
    {
        // The message is not checked, so a null message is sent as null content.
        UserTrackData data = getUserTrackDataWithDefaultValue();
        data.type = USER_TRACK_TYPE_SEND_TEXT;
        data.content = message;
        uploadUserTrackToDC(data);
    }
    // type:USER_TRACK_TYPE_ADD_SONG\USER_TRACK_TYPE_TOP_SONG\USER_TRACK_TYPE_DEL_SONG\USER_TRACK_TYPE_TALENT_DIANGE
    //"{"pftype":"1","songid":"bfdjksdfdsfs"}", "{"id":"bfdjksdfdsfs"}
    public static void uploadUserTrackOnStbSong(final String songid, final String pftype, final int trackType){
        UserTrackData data = getUserTrackDataWithDefaultValue();
        data.type = trackType;
        data.content = "{pftype:"+pftype+",songid:"+songid+"}";
        Map<String, String> map = new HashMap<String, String>();
        map.put("pftype", pftype);
        map.put("songid", songid);
        data.content = JsonParseHelper.toJsonObject(map);
        // trackType is passed through unchecked. A value not listed in uploadUserTrackToDC's
        // switch sends nothing.
        uploadUserTrackToDC(data);
    }
    /**
     * Unlike the Map overload below, this one always sends exactly the two keys songname and
     * songstername.
     */
    public static void uploadUserTrackOnAddLocalSong(final String songname, final String singername)
    {
        UserTrackData data = getUserTrackDataWithDefaultValue();
        data.type = USER_TRACK_TYPE_LOCALSONG_DIANGE;
        Map<String, String> map = new HashMap<String, String>();
        map.put("songname", songname);
        map.put("songstername", singername);
        data.content = JsonParseHelper.toJsonObject(map);
        uploadUserTrackToDC(data);
    }
    public static void uploadUserTrackOnFullSong(final JSONObject content)
    {
        // A null or empty JSON object sends nothing; otherwise the caller's object becomes the
        // content without conversion.
        if(content==null||content.length()<=0)
            return;
        UserTrackData data = getUserTrackDataWithDefaultValue();
        data.type = USER_TRACK_TYPE_LOCALSONG_DIANGE;
        data.content = content;
        uploadUserTrackToDC(data);
    }
    public static void uploadUserTrackOnAddLocalSong(final Map<String, String> contentMap)
    {
        // A null or empty map sends nothing; otherwise the caller's keys are sent as they are.
        if(contentMap==null||contentMap.size()==0)
            return;
        UserTrackData data = getUserTrackDataWithDefaultValue();
        data.type = USER_TRACK_TYPE_LOCALSONG_DIANGE;
        data.content = JsonParseHelper.toJsonObject(contentMap);
        uploadUserTrackToDC(data);
    }
    public static void uploadUserTrackOnStbBindResult(final int bindCode, final String result)
    {
        // Uses the set-top box IP held in EvAppState as the room IP.
        uploadUserTrackOnStbBindResult(bindCode, result, EvAppState.getInstance().getStbState().getSTBIP());
    }
    public static void uploadUserTrackOnStbBindResult(final int resultCode, final String result, final String roomip)
    {
        RequestParam requestparam = new RequestParam();
        
        // May be null if setDeviceToken has not been called yet.
        String _deviceId = mDeviceToken;
        EvLog.i(TAG, "bind result:" + resultCode + ",reason=" + result
                + ",roomip="+roomip);
        
        EvLog.i(TAG, "D002, UserTrackManager->uploadUserTrackOnStbBindResult");
        requestparam.mMsgID = "D002";
        requestparam.mRequestMap.put("type", "2"); // 绑定包此规定字段
        requestparam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID));
        requestparam.mRequestMap.put("apptype", String
                .valueOf(DCMsgConst.APP_TYPE_KTV));
        requestparam.mRequestMap.put("customerid",EvAppState.getInstance().getCustomerState().getCustomID());
        requestparam.mRequestMap.put("devicetoken", _deviceId);
        requestparam.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
        
        requestparam.mRequestMap.put("bindcode", EvAppState.getInstance().getStbState().getRoomBindCode());// 绑定码
        
        requestparam.mRequestMap.put("roomip",
                roomip);                                // 房间ip
        requestparam.mRequestMap.put("bindingrescode", String.valueOf(resultCode)); // 此字段表示绑定结果
        requestparam.mRequestMap.put("bindingres", result); // 表示绑定结果的具体字符串,参见@bindingrescode
        // Only a successful bind passes true. A failed bind on WiFi therefore always reports "1",
        // whatever the internal mode.
        requestparam.mRequestMap.put("networktype", getNetWorkType(resultCode==BIND_RESULT_SUCCESS)); //网络类型， 0:外网(datasource=inter, IM_INTERNAL), 1:金柚(datasource=inter, IM_BACKNET), 2:内网datasource=intra
        // The push binding info is optional. When it is null, the userid and channelid fields are
        // left out of the request.
        PushUtil.BaiduPushBindInfo info = PushUtil.getBindInfo(EvAppState.getInstance().getContext());
        if(info!=null){
            requestparam.mRequestMap.put("userid", info.userid);
            requestparam.mRequestMap.put("channelid", info.channelid);
        }
        // bindingres:0-绑定成功 ； 1-机顶盒通信失败
        // 2-大厅接口调用失败（URL为空）；3-网关连接失败
        DataProxy.getInstance().requestData(requestparam);

        // The statistics event is recorded after the request is handed to DataProxy. Its success
        // flag is resultCode == 0.
        StatisticLog.onBindEvent((resultCode==BIND_RESULT_SUCCESS),result);
    }
    /**
     * Differs from the method above in three ways: the result is fixed as success, the room IP
     * always comes from EvAppState, and the push info is read with the Context the caller passes
     * in.
     */
    public static void uploadUserTrackOnStbBindSuccess(Context context)
    {
        RequestParam requestparam = new RequestParam();
        
        String _deviceId = mDeviceToken;

        EvLog.i(TAG, "D002, UserTrackManager->uploadUserTrackOnStbBindSuccess");
        requestparam.mMsgID = "D002";
        requestparam.mRequestMap.put("type", "2"); // 绑定包此规定字段
        requestparam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID));
        requestparam.mRequestMap.put("apptype", String.valueOf(DCMsgConst.APP_TYPE_KTV));
        requestparam.mRequestMap.put("customerid",EvAppState.getInstance().getCustomerState().getCustomID());
        requestparam.mRequestMap.put("devicetoken", _deviceId);
        requestparam.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
        
        requestparam.mRequestMap.put("bindcode", EvAppState.getInstance().getStbState().getRoomBindCode());// 绑定码
        
        requestparam.mRequestMap.put("roomip",
                EvAppState.getInstance().getStbState().getSTBIP());	// 房间ip
        requestparam.mRequestMap.put("bindingrescode", String.valueOf(BIND_RESULT_SUCCESS)); // 此字段表示绑定结果
        requestparam.mRequestMap.put("bindingres", "绑定成功"); // 表示绑定结果的具体字符串,参见@bindingrescode
        requestparam.mRequestMap.put("networktype", getNetWorkType(true)); //网络类型， 0:外网(datasource=inter, IM_INTERNAL), 1:金柚(datasource=inter, IM_BACKNET), 2:内网datasource=intra
        PushUtil.BaiduPushBindInfo info = PushUtil.getBindInfo(context);
        if(info!=null){
            requestparam.mRequestMap.put("userid", info.userid);
            requestparam.mRequestMap.put("channelid", info.channelid);
        }
        // bindingres:0-绑定成功 ； 1-机顶盒通信失败
        // 2-大厅接口调用失败（URL为空）；3-网关连接失败
        DataProxy.getInstance().requestData(requestparam);

        StatisticLog.onBindEvent(true, "绑定成功");
    }
    
    /**
     * Maps network state to a code. WiFi with a successful connection in IM_INTERNAL mode gives
     * "0", and any other WiFi case gives "1". Mobile gives "2", and any other network type gives
     * an empty string. Example: WiFi with isConnectSucc false gives "1".
     */
    public static String getNetWorkType(boolean isConnectSucc){
        String str = "";
        if(NetState.getInstance().getNetworkType() == NetState.NETWORK_WIFI){
            if(isConnectSucc&&NetState.getInstance().getInternalMode() == NetState.InternalMode.IM_INTERNAL)
                str = "0";
            else
                str = "1";
        }else if(NetState.getInstance().getNetworkType() == NetState.NETWORK_MOBILE){
            str = "2";
        }
        return str;
    }
    
    /**
     * A null or empty list sends nothing. Each id becomes an object with the single key companyid,
     * so ids "a" and "b" give [{"companyid":"a"},{"companyid":"b"}].
     */
    private static void uploadUserTrackFollowedCompanyList(List<String> companyIds){
        if(companyIds!=null&&companyIds.size()!=0){
            UserTrackData data = getUserTrackDataWithDefaultValue();
            data.type = UserTrackManager.USER_TRACK_TYPE_COMPANY_FOLLOWED;
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for(int i=0;i<companyIds.size();i++){
                Map<String, String> map = new HashMap<String, String>();
                map.put("companyid", companyIds.get(i));
                list.add(map);
            }
            data.content = JsonParseHelper.toJSONArray(list);
            uploadUserTrackToDC(data);
        }
    }
    /**
     * 上传关注/取消关注企业的操作到DC.
     * @param optType {@link #COMPANY_FELLOW_OPT_TYPE_ADD}, {@link #COMPANY_FELLOW_OPT_TYPE_CANCEL}, {@link #COMPANY_FELLOW_OPT_TYPE_AUTO_ADD}
     * @param companyId 企业id
     */
    public static void uploadUserTrackFollowedCompany(int optType, String companyId){
        // Only null is rejected; an empty id is still sent. This path sends no time, customer id
        // or room fields, only type and companyid.
        if(companyId==null){
            EvLog.w(TAG, "companyid is null!");
            return;
        }
        EvLog.i(TAG, "fellow company:"+optType+","+companyId);
        RequestParam requestparam = new RequestParam();
        requestparam.mMsgID = "D620";
        requestparam.mRequestMap.put("type", String.valueOf(optType));
        requestparam.mRequestMap.put("companyid", companyId);
        DataProxy.getInstance().requestData(requestparam);
    }
    
    /**
     * @param songid 歌曲id
     */
    public static void uploadUserTrackOnStbDabang(String songid)
    {
        // Sends the song id under the key "id", whereas uploadUserTrackOnStbSong uses "songid"
        // together with "pftype".
        UserTrackData data = getUserTrackDataWithDefaultValue();
        data.type = UserTrackManager.USER_TRACK_TYPE_TALENT_DIANGE;
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", songid);
        data.content = JsonParseHelper.toJsonObject(map);
        uploadUserTrackToDC(data);
    }
    public static void uploadUserTrackSendEmoticon(String pid, String zipFolder, String name, boolean isSuccess){
        UserTrackData data = getUserTrackDataWithDefaultValue();
        data.type = UserTrackManager.USER_TRACK_TYPE_SEND_EMOTICON;
        Map<String, String> map = new HashMap<String, String>();
        map.put("pid", pid);
        map.put("zipfolder", zipFolder);
        map.put("name", name);
        // The flag is sent as the string "true" or "false", not as a JSON boolean, because the map
        // holds only strings.
        map.put("issuccess", String.valueOf(isSuccess));
        data.content = JsonParseHelper.toJsonObject(map);
        uploadUserTrackToDC(data);
    }
    /**
     * Sends only the package id and zip folder, with no name or success flag.
     */
    public static void uploadUserTrackDownloadEmoticon(String pid, String zipFolder){
        UserTrackData data = getUserTrackDataWithDefaultValue();
        data.type = UserTrackManager.USER_TRACK_TYPE_DOWNLOAD_EMOTICON;
        Map<String, String> map = new HashMap<String, String>();
        map.put("pid", pid);
        map.put("zipfolder", zipFolder);
        data.content = JsonParseHelper.toJsonObject(map);
        uploadUserTrackToDC(data);
    }
}
