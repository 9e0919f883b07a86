/*
 * Parses a push payload string into public fields. Empty input leaves every field null and marks
 * the object invalid. A JSON object has each recognised top-level key read with getString, and
 * unknown keys are ignored. The mdata value, whether a nested object or a string holding JSON,
 * fills the match and mdata_ fields. Text that is not a JSON object becomes a plain announcement
 * of type "1" whose msg is the raw text, and it is marked invalid. Callers read the fields
 * directly after construction and check isValid().
 */
package com.cynonex.MobileKTV.Push;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.utils.EvStringUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息中json格式字符串的解析
 */
public class ParseMessageManager {
	
    public static final String PUSH_MSG_KEY_ID = "id";                             //消息id
    public static final String PUSH_MSG_KEY_TYPE = "type";                         //消息类型
    public static final String PUSH_MSG_KEY_MSG = "alert";                         //消息内容
    public static final String PUSH_MSG_KEY_URL = "u";                             //消息中的url地址
    public static final String PUSH_MSG_KEY_INSTALL_URL = "inurl";                 //消息中的下载地址
    public static final String PUSH_MSG_KEY_VER = "ver";                           //json格式版本
    public static final String PUSH_MSG_KEY_SENDER = "s";                          //消息发送者
    public static final String PUSH_MSG_KEY_ICON_URL = "icon";                     //消息icon下载地址
    public static final String PUSH_MSG_KEY_DATA = "data";                         //外部提示消息
    /*
     * 赛事推送消息
     */
    public static final String PUSH_MSG_KEY_MDATA = "mdata";                       //赛事推送数据
    public static final String PUSH_MSG_KEY_MATCHID = "mid";                       //赛事id
    public static final String PUSH_MSG_KEY_MATCHURL = "murl";                     //赛事下载地址
    
    /**
     * Uses the same key text as PUSH_MSG_KEY_ID, but it is looked up only inside the mdata object,
     * so the two never clash.
     */
    public static final String PUSH_MSG_KEY_MDATA_ID = "id";                       //推送消息id
    public static final String PUSH_MSG_KEY_MYID = "myid";                         //用户id
    public static final String PUSH_MSG_KEY_DID = "did";                           //活动id
    public static final String PUSH_MSG_KEY_SID = "sid";                           //机型id
    
    public static final String PUSH_MSG_KEY_RESID = "resid";                       //消息icon的资源id
    public static final String PUSH_MSG_KEY_MSGID = "msgid";                       //消息id
    /**
     * Type codes are compared against the string in the type field. They are text, so "1" matches
     * but a JSON number read through getString also gives "1".
     */
    public static final String PUSH_MSG_TYPE_DEFAULT = "1";                        //公告消息
    public static final String PUSH_MSG_TYPE_UPDATE = "2";                         //版本升级消息
    public static final String PUSH_MSG_TYPE_HTML = "3";                           //HTML通知消息
    public static final String PUSH_MSG_TYPE_AD = "4";                           	//商家特惠消息
    public static final String PUSH_MSG_TYPE_COUPON= "5";                           //优惠券消息
    
    public static final String PUSH_MSG_TYPE_TALENT_RANK_MISSING_OUT = "10";       //掉榜
    public static final String PUSH_MSG_TYPE_TALENT_RANK_CHANGED = "11";           //抢榜
    public static final String PUSH_MSG_TYPE_KGE_ONLINE = "40";           //联网K歌赛
    public static final String NOTICE_TITLE_DEFAULT = "公告";                       //公告title
    public static final String NOTICE_TITLE_UPDATE = "系统升级";                   //升级title
    public static final String NOTICE_TITLE_HTML = "HTML提示消息";                 //htmp嵌入提示
    public static final String NOTICE_TITLE_TALENT="达人榜";
    public static final String NOTICE_TITLE_AD="商家特惠";
    public static final String NOTICE_TITLE_COUPON="优惠券";                 
    public static final String NOTICE_TITLE_KGE_ONLINE="联网K歌赛";


    /**
     * Each field stays null unless its key appears in the payload.
     */
    public String id = null;                                               //消息id
    public String type = null;                                             //消息类型
    public String msg = null;                                              //消息内容
    public String url = null;                                              //消息提供的url下载地址
    public String inUrl = null;                                            //消息提供的服务器下载地址
    public String ver = null;                                              //json格式版本
    public String sender = null;                                           //消息发送者调试用
    public String iconUrl = null;                                          //消息icon下载地址
    public String exData = null;                                           //外部提示消息
    public String matchid = null;
    public String matchurl = null;

    public String mdata_id = null;
    public String mdata_myid = null;
    public String mdata_did = null;
    public String mdata_sid = null;
    public String msgId = null;
    
    /**
     * Starts true and is set false only for empty input or a JSONException. A JSON object with no
     * recognised keys still counts as valid.
     */
    private boolean isValid = true;

    public int resId = -1;

    public ParseMessageManager(String data) {

        if (EvStringUtil.isEmpty(data)) {
        	isValid = false;
        	return;
        }

        // 初始化
        JSONObject jsonObject;

        try {
            // Input that is not a JSON object throws here. For example, hello goes to the catch
            // block, which sets msg to "hello" and type to "1".
            jsonObject = new JSONObject(data);

            // 获取所有的key
            Iterator<?> iter = jsonObject.keys();

            // 遍历json对象的key
            while (iter.hasNext()) {
                // Key order from keys() is not guaranteed, but each key is matched at most once,
                // so order does not change the result.
                String key = (String) iter.next();
                
                if (key != null && key.length() > 0) {
                    if (key.equals(PUSH_MSG_KEY_ID)) {
                        // Each value is read with getString; a non-string value is converted to
                        // text or raises a JSONException, which is handled below.
                        id = jsonObject.getString(PUSH_MSG_KEY_ID);
                    } else if (key.equals(PUSH_MSG_KEY_TYPE)) {
                        type = jsonObject.getString(PUSH_MSG_KEY_TYPE);
                    } else if (key.equals(PUSH_MSG_KEY_MSG)) {
                        msg = jsonObject.getString(PUSH_MSG_KEY_MSG);
                    } else if (key.equals(PUSH_MSG_KEY_URL)) {
                        url = jsonObject.getString(PUSH_MSG_KEY_URL);
                    } else if (key.equals(PUSH_MSG_KEY_INSTALL_URL)) {
                        inUrl = jsonObject.getString(PUSH_MSG_KEY_INSTALL_URL);
                    } else if (key.equals(PUSH_MSG_KEY_VER)) {
                        ver = jsonObject.getString(PUSH_MSG_KEY_VER);
                    } else if(key.equals(PUSH_MSG_KEY_SENDER)){
                    	sender = jsonObject.getString(PUSH_MSG_KEY_SENDER);
                    } else if (key.equals(PUSH_MSG_KEY_ICON_URL)) {
                        iconUrl = jsonObject.getString(PUSH_MSG_KEY_ICON_URL);
                    } else if (key.equals(PUSH_MSG_KEY_DATA)) {
                        exData = jsonObject.getString(PUSH_MSG_KEY_DATA);
                    } else if (key.equals(PUSH_MSG_KEY_MDATA)) {
                    	// get returns the raw value, so mdata may be a nested object or a string.
                    	// Errors while parsing mdata are caught inside parseMdataFromJson and
                    	// never reach the outer catch, so the message stays valid.
                    	parseMdataFromJson(jsonObject.get(PUSH_MSG_KEY_MDATA));
                    } else if (key.equals(PUSH_MSG_KEY_MSGID)) {
                    	msgId = jsonObject.getString(PUSH_MSG_KEY_MSGID);
                    }
                }

            }
        } catch (JSONException e) {
        	
        	EvLog.v("here=====================" + "it is not json statement");
            // 非json
            id = "";
            // The fallback message is treated as an announcement. Fields not reset here (matchid,
            // matchurl, mdata_myid, mdata_did, mdata_sid) keep any values parsed before the
            // failure.
            type = PUSH_MSG_TYPE_DEFAULT;
            msg = data;
            url = "";
            inUrl = "";
            ver = "";
            sender = "";
            iconUrl = "";
            exData = "";

            mdata_id = null;
            msgId = null;
        	isValid = false;            
        }

    }

    /**
     * Accepts a JSONObject or a string holding one, for example "{\"mid\":\"7\",\"murl\":\"x\"}"
     * gives matchid "7" and matchurl "x". Null values and other types, such as numbers or arrays,
     * are ignored.
     */
    private void parseMdataFromJson(Object mdata){
    	if(mdata!=null){
    		JSONObject jo;
    		try {
    			if(mdata instanceof JSONObject){
    				jo = (JSONObject)mdata;
    			}else if(mdata instanceof String){
    				jo = new JSONObject((String)mdata);
    			} else {
    				return;
    			}
    			Iterator<?> it = jo.keys();
                while(it.hasNext()){
                	String key = (String)it.next();
                	
               	 	if(key == null || key.length() == 0){
               	 		continue;
               	 	}
               	 	
               	 	if(key.equals(PUSH_MSG_KEY_MATCHID)){
               	 		matchid = jo.getString(key);
               	 	} else if(key.equals(PUSH_MSG_KEY_MATCHURL)){
               	 		matchurl = jo.getString(key);
               	 	}  else if (key.equals(PUSH_MSG_KEY_MDATA_ID)) {
                        mdata_id = jo.getString(key);
                    } else if (key.equals(PUSH_MSG_KEY_MYID)) {
                        mdata_myid = jo.getString(key);
                    } else if (key.equals(PUSH_MSG_KEY_DID)) {
                        mdata_did = jo.getString(key);
                    } else if (key.equals(PUSH_MSG_KEY_SID)) {
                    	mdata_sid = jo.getString(key);
                    }
                }
			} catch (JSONException e) {
				// A parse failure clears four of the fields. mdata_did and mdata_sid keep any
				// values read before the error, and the outer isValid flag is unchanged.
				EvLog.w("PMM", e.toString());
				matchid = null;
				matchurl = null;
				mdata_id = null;
				mdata_myid = null;
			}
    	}
    }

    /**
     * Returns false after empty input or a payload that could not be read as a JSON object.
     */
    public boolean isValid(){
    	return isValid;
    }
}
