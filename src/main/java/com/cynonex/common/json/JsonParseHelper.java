/*
 * Parses a JSON reply text into a PacketInfo that lives as long as the helper, then exposes a few
 * body fields from it. readJsonString walks the top-level keys. A "records" or "rs" key is read as
 * a nested object whose "record"/"r" array becomes a list of string maps and whose other keys
 * become records attributes. Every other top-level key becomes a body attribute. The getters only
 * report what an earlier readJsonString call stored, so they belong after it.
 */
package com.cynonex.common.json;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.xml.PacketInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解释帮助类
 * 该类主要用于解析json数据
 */
public class JsonParseHelper {

    /**
     * Created once in the constructor and filled in place, so a second readJsonString on the same
     * helper writes into the same object rather than a fresh one.
     */
    private PacketInfo mPacketInfo = null;
    
    public JsonParseHelper() {
        mPacketInfo = new PacketInfo();
    }
    
    /**
     * 解析json字符串
     * @param text json字符串
     * @return 解析结果是否正确
     */
    public boolean readJsonString(String text) {
        // 将json字符串转换成jsonobject
        JSONObject jsonObject = null;
        try {
            // Text that is not valid JSON throws here, and the method returns false before
            // anything is stored.
            jsonObject = new JSONObject(text);
            
            // 遍历存入PacketInfo对象 
            Iterator<?> iter = jsonObject.keys(); //取得键集,迭代器
            while (iter.hasNext()) {
                String key = (String)iter.next(); //json对象中的键
                // 存储内容
                savePacketInfo(key, jsonObject);
            }
        } catch(JSONException e) {
            // 解时错误
            EvLog.v("readJsonString exception" + e.getMessage()); 
            // A JSONException thrown by savePacketInfo also lands here, for example when "rs"
            // holds a string instead of an object; keys stored before the failure stay in
            // mPacketInfo.
            return false;
        }
        
        return true;
    }
    
    /**
     * 存储PacketInfo对象
     */
    private void savePacketInfo(String key, JSONObject jsonObject) throws JSONException {
        // Example: {"errorcode":"0","rs":{"total":"2","r":[{"id":1},{"id":2}]}} gives body
        // errorcode=0, records attribute total=2 and two record maps {id=1} and {id=2}.
        if (isRecords(key)) {
            // 存储record集合
            saveRecords(mPacketInfo, jsonObject.getJSONObject(key));
        } else {
            // 存入packetinfo对象
            String value = jsonObject.getString(key);
            mPacketInfo.setBodyAttribute(key, value);
        }
    }
    
    /**
     * 存储record集合
     */
    private void saveRecords(PacketInfo packetInfo, JSONObject jsonObject) {
        // 取得record集合
        try{
            // Unlike readJsonString, this method swallows a JSONException: keys after the failing
            // one are skipped and the caller still reports success.
            Iterator<?> iter = jsonObject.keys(); //取得键集,迭代器
            while (iter.hasNext()) {
                String key = (String)iter.next(); //json对象中的键
                if (isRecord(key)) {
                    // 存储record集合中的内容
                    JSONArray jsonArray  = jsonObject.getJSONArray(key);
                    saveRecord(packetInfo, jsonArray);
                } else {
                    // 存入records对象
                    String value = jsonObject.getString(key);
                    packetInfo.setRecordsAttribute(key, value);
                }
            }
        } catch (JSONException e) {
            // 转换失败
            return;
        }
    }
    
    /**
     * 存储record
     */
    private void saveRecord(PacketInfo packetInfo, JSONArray jsonArray) {
        // 取得record集合
        int count = jsonArray.length();
        for (int i=0; i<count; i++) {
            Map<String, String> recordData = new HashMap<String, String>();
            try{
                // Each element is re-parsed from its text, so an element that is not a JSON object
                // throws and ends the whole loop; records added for earlier elements stay, and
                // later ones are dropped.
                JSONObject jo = new JSONObject(jsonArray.get(i).toString());
                // 转换成mapdate后存入record链表
                Iterator<?> iter = jo.keys(); 
                while (iter.hasNext()) {
                    String key = (String) iter.next(); //json对象中的键
                    Object value = jo.get(key);
                    // String.valueOf turns numbers into their decimal text and nested objects or
                    // arrays into their JSON text.
                    recordData.put(key, String.valueOf(value));
                }
                // An empty element such as {} adds no record.
                if (recordData.size() > 0) {
                    packetInfo.addRecordList(recordData);
                }
            } catch (JSONException ex) {
                // 解析错误退出
                return;
            }
        }
    }
        
    /**
     * 判断是否是Records字符串
     */
    private boolean isRecords(String recordsKey) {
        if (null == recordsKey) {
            return false;
        }
        
        // The long and the short key name are handled alike, so "records" and "rs" go the same
        // way; isRecord does the same for "record" and "r".
        if (recordsKey.equals("records") || recordsKey.equals("rs")) {
            // 是records字符串
            return true;
        }
        return false;
    }
    
    
    /**
     * 判断是否是record字符串
     */
    private boolean isRecord(String recordKey) {
        if (null == recordKey) {
            return false;
        }
        
        if (recordKey.equals("record") || recordKey.equals("r")) {
            // 是record字符串
            return true;
        }
        return false;
    }
    
    //--------------公开接口函数---------------------------//
    
    /**
     * 获取PacketInfo对象
     */
    public PacketInfo getPacketInfo() {
        return mPacketInfo;
    }
    
    /**
     * 获取Error Code
     */
    public String getErrorCode() {
        if (null != mPacketInfo) {
            // Returns the body attribute stored from a top-level "errorcode" key; HttpSendThread
            // parses it as an integer.
            return mPacketInfo.getBodyAttribute("errorcode");
        }
        return null;
    }
    
    /**
     * 获取Error Msg
     */
    public String getErrorMsg() {
        if (null != mPacketInfo) {
            return mPacketInfo.getBodyAttribute("errormessage");
        }
        return null;
    }
    
    /** 
     * 获取返回消息ID
     * @return 消息ID
     */
    public String getPacketRetMsg() {
        if (mPacketInfo != null) {
            return mPacketInfo.getBodyAttribute("cmdid");
        }
        return null;
    }
 
    /** 
     * 获取返回SessionID
     * @return 返回SessionID
     */
    public String getPacketSessionID() {
        if (mPacketInfo != null) {
            // Reads the head section of PacketInfo, which readJsonString does not write; it only
            // fills body attributes, records attributes and the record list.
            return mPacketInfo.getHeadAttribute("sessionid");
        }
        return null;
    }
}
