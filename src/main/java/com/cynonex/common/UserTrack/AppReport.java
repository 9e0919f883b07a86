/*
 * Sends one error report to the data center. A caller fills a ReportData, and ReportErrorToDC
 * turns it into a RequestParam with message ID "DA42" and hands it to DataProxy. Any of company
 * code, customer ID, time or network left null is filled from EvAppState, the clock or NetState.
 */
package com.cynonex.common.UserTrack;

import android.text.format.DateFormat;

import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.utils.EvAppState;

public class AppReport {
    private static final String TAG = AppReport.class.getSimpleName();
    
    /**
     * Fixed text values for ReportData.process, each naming one step of a request between the
     * phone, the set-top box and the data center.
     */
    public static final String PROCESS_SEARCH_SONG_LIST = "手机向数据中心获取歌曲列表";
    public static final String PROCESS_STB_SONG_LIST = "手机向机顶盒请求已点列表";
    public static final String PROCESS_PICK_SONG = "手机向机顶盒发送点歌请求";
    
    /**
     * Values for ReportData.type; each is sent as a string, not a number.
     */
    public static final String TYPE_FULL_SONG = "0";
    public static final String TYPE_ONLINE_SONG = "1"; 
    public static final String TYPE_OTHER = "-1";
    
    /**
     * Values for the "network" field; when the caller gives none, ReportErrorToDC picks one from
     * NetState.
     */
    public static final String NETWORK_INTERNAL = "0";
    public static final String NETWORK_EXTERNAL = "1";
    
    
    /**
     * Pattern for android.text.format.DateFormat: date as year-month-day, then hour:minute:second.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd kk:mm:ss"; 
    
    /**
     * Fields left null keep their null, except companyCode, customerId, time and network, which
     * ReportErrorToDC fills in before sending.
     */
    public static class ReportData{
        public String type = null;          //  类型
        public String content = null;       //  播放内容
        public String companyCode = null;   //  厂商代码
        public String customerId = null;    //  用户id
        public String time = null;          // 发生时间
        
        public String network = null;       // 网络类型
        public String errMsg = null;        // 错误信息
        public String process = null;       // 出错进程
    }
    
    /**
     * Does nothing for a null argument. The type, content, errMsg and process fields are put into
     * the request as they are.
     */
    public static void ReportErrorToDC(ReportData data) {
        if(data != null){
            RequestParam requestParam = new RequestParam();
            requestParam.mMsgID = "DA42";
            requestParam.mRequestMap.put("type", data.type);
            requestParam.mRequestMap.put("content", data.content);
            if(data.companyCode != null){
                requestParam.mRequestMap.put("companycode",data.companyCode);
            }else{
                String companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
                // An empty string stands in for a missing company code, so the "companycode" key
                // is always sent with a non-null value.
                if(companyCode == null)
                    companyCode = "";
                requestParam.mRequestMap.put("companycode", companyCode );
            }
            if(data.time != null){
                requestParam.mRequestMap.put("time",data.time);
            }else{
                // With no caller time, the report carries the moment it was built, formatted with
                // TIME_FORMAT.
                requestParam.mRequestMap.put("time", android.text.format.DateFormat.format(TIME_FORMAT, System.currentTimeMillis() ).toString());
            }
            if(data.customerId != null){
                requestParam.mRequestMap.put("customerid",data.customerId);
            }else{
                String customerId = EvAppState.getInstance().getCustomerState().getCustomID();
                if( customerId == null)
                    customerId = "";
                requestParam.mRequestMap.put("customerid", customerId);
            }
            
            requestParam.mRequestMap.put("errormessage",data.errMsg);
            requestParam.mRequestMap.put("process",data.process);
            if(data.network != null){
                requestParam.mRequestMap.put("network",data.network);
            }else{
                // 内网为内网标识，其余均视为外网
                requestParam.mRequestMap.put("network",
                        NetState.getInstance().getInternalMode() == NetState.InternalMode.IM_INTERNAL ? NETWORK_INTERNAL : NETWORK_EXTERNAL);
            }
            
            // Only hands the request to DataProxy; this method neither reads nor checks any reply.
            DataProxy.getInstance().requestData(requestParam);
        }
    }
}
