/*
 * Converts a JSON reply into PacketInfo and builds JSON from string maps. readJsonString walks the
 * top-level keys. A "records"/"rs" object has its plain keys stored as records attributes, and
 * each element of its "record"/"r" array stored as one record map. Every other top-level key
 * becomes a body attribute. The getters then read fixed body or head attributes. mPacketInfo is
 * created once per instance, so repeated reads add to the same data. The static builders drop null
 * values and return null when nothing is left.
 */
package com.cynonex.common.net.Format.Json;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.net.PacketInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json的解析和生成
 */
public class JsonParseHelper {
    
    private PacketInfo mPacketInfo = null;
    public JsonParseHelper() {
        mPacketInfo = new PacketInfo();
    }
    
    /**
     * Returns false when the text does not parse or a value lookup throws JSONException;
     * attributes saved before the exception stay in mPacketInfo.
     */
    public boolean readJsonString(String jsonString) {
        boolean result = false;
        try {
            JSONObject jo = new JSONObject(jsonString);
            Iterator<?> iter = jo.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                savePacketInfo(key, jo);
            }
            result = true;
        }catch (JSONException e){
            EvLog.v("readJsonString exception" + e.getMessage());
            result = false;
        }
        return result;
    }
    
    /**
     * 将json数据保存到在{@link PacketInfo}中
     * @param key   json对象的key
     * @param jo    需要保存的json对象
     * @throws JSONException    JSONException
     */
    private void savePacketInfo(String key, JSONObject jo) throws JSONException {
        // Under a records key, a nested object is expanded, an array is stored as its JSON text
        // and a string as-is; numbers, booleans and JSON null fall through and are not stored.
        if(isRecords(key)) {
            Object obj = jo.get(key);
            if (obj == null) {
                return;
            } else if (obj instanceof JSONObject) {
                saveRecords(mPacketInfo, jo.getJSONObject(key));
            } else if (obj instanceof JSONArray) {
                mPacketInfo.setBodyAttribute(key, obj.toString());
            } else if (obj instanceof String) {
                mPacketInfo.setBodyAttribute(key, (String)obj);
            }
        } else {
            // Non-records keys go through getString, so whether a non-string value is converted or
            // throws depends on the org.json getString in use.
            String value = jo.getString(key);
            mPacketInfo.setBodyAttribute(key, value);
        }
    }
    
    /**
     * 将json中records域的内容保存到在{@link PacketInfo}中
     * @param info 保存json对象内容的信息对象
     * @param jo   json对象
     */
    private void saveRecords(PacketInfo info, JSONObject jo) {
        try {
            Iterator<?> iter = jo.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                // A "record"/"r" value must be an array; otherwise getJSONArray throws, the catch
                // below swallows it, and the remaining keys of this object are skipped.
                if (isRecord(key)) {
                     saveRecord(info, jo.getJSONArray(key));
                } else {
                    String value = jo.getString(key);
                    info.setRecordsAttribute(key, value);
                }
            }
        } catch (JSONException e) {
            // do nothing
        }
    }
    
    /**
     * 将json中record域的内容保存到在{@link PacketInfo}中
     * @param info  保存json对象内容的信息对象
     * @param ja    json的array型的对象
     */
    private void saveRecord(PacketInfo info, JSONArray ja) {
        try {
            for (int cnt = 0; cnt < ja.length(); cnt++) {
                Map<String, String> record = new HashMap<String, String>();
                // Each element is re-parsed from its string form; an element that is not an object
                // throws, ending the loop, while the records added before it remain.
                JSONObject jo = new JSONObject(ja.get(cnt).toString());
                Iterator<?> iter = jo.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    Object value = jo.get(key);
                    // Nested objects and arrays are kept as JSON text and other values go through
                    // String.valueOf, e.g. 5 becomes "5" and true becomes "true".
                    if (value instanceof JSONObject ) {
                        record.put(key, ((JSONObject) value).toString());
                    } else if (value instanceof JSONArray) {
                        record.put(key, ((JSONArray) value).toString());
                    } else if (value instanceof Integer){
                    	
                    	record.put(key, String.valueOf((Integer)value));
                    }else{
                        record.put(key, String.valueOf(value));
                    }
                }
                // Empty objects in the array add no record.
                if (record.size() > 0) {
                    info.addRecordList(record);
                }
            }
        } catch (Exception e) {
            // do nothing;
        }
    }
    
    /**
     * 是否是records域
     * 
     * @param  key json对象的key
     * @return 当key为records或rs的时候返回为true，否则返回为false
     */
    private boolean isRecords(String key) {
        return (key != null && (key.equals("records")
                || key.equals("rs")));
    }
    
    /**
     * 是否是record域
     * @param key json对象的key
     * @return 当key为record或r的时候返回为true，否则返回为false
     */
    private boolean isRecord(String key) {
        return (key != null && (key.equals("record")
                    || key.equals("r")));
    }
    
    /** 
     * 返回解析后的{@link PacketInfo}数据
     * @return {@link PacketInfo}中保存的解析后的数据
     */
    public PacketInfo getPacketInfo() {
        return mPacketInfo;
    }
    
    /**
     * 获得返回包的消息 
     *
     * @return 返回包的消息类型
     */
    public String getPacketRetMsg() {
        return mPacketInfo != null ? mPacketInfo.getBodyAttribute("cmdid") : null;
    }
    
    /** 获得返回包的会话ID
     * 
     * @return 会话ID
     */
    public String getPacketSessionID() {
        // readJsonString stores top-level keys only as body, records or record data, never as head
        // attributes.
        return mPacketInfo != null ? mPacketInfo.getHeadAttribute("sessionid") : null;
    }
    
    /**
     * 获得错误代码
     * 
     * @return 错误代码
     */
    public String getErrorCode() {
        return mPacketInfo != null ? mPacketInfo.getBodyAttribute("errorcode") : null;
    }
    
    /**
     * 获得错误消息
     * @return 错误消息
     */
    public String getErrorMsg() {
        return mPacketInfo != null ? mPacketInfo.getBodyAttribute("errormessage") : null; 
    }
    
    /**
     * 构建json字符串
     * 
     * @param map 需要转换为json字符串的集合
     * @return    转换后的json字符串
     */
    public static String toJsonString(Map<String, String> map) {
        // Null values are dropped, e.g. {a:"1", b:null} gives {"a":"1"}; an empty map or one with
        // only null values yields null rather than "{}".
        Map<String, String> tmpMap = new HashMap<String, String>();
        for (String key : map.keySet()) {
            if (map.get(key) != null) {
                tmpMap.put(key, map.get(key));
            }
        }
        return tmpMap.size() == 0 ? null : new JSONObject(tmpMap).toString();
    }
    
    /**
     * 获得Json array
     * @param list 需要转换为json的集合
     * @return 转化后的json
     */
    public static JSONArray toJSONArray(List<Map<String, String>> list){
        // Each map becomes one element in list order.
        JSONArray ja = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            ja.put(toJsonObject(list.get(i)));    
        }
        return ja;
    }
    
    /**
     * 构建json对象
     * 
     * @param map   需要转换为json的集合
     * @return      转换后的json对象
     */
    public static JSONObject toJsonObject(Map<String, String> map) {
        // Applies the same null filtering as toJsonString, but returns the JSONObject itself, or
        // null when every value is null.
        Map<String, String> tmpMap = new HashMap<String, String>();
        for (String key : map.keySet()) {
            if (map.get(key) != null) {
                tmpMap.put(key, map.get(key));
            }
        }
        return tmpMap.size() == 0 ? null : new JSONObject(tmpMap);
    }
    
    
}
