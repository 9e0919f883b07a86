/*
 * Reports user behaviour to the server. A behaviour type, or a ready record, is merged with unsent
 * rows cached in UserBehaviourCache, and all of them go in one DataProxy request with message ID
 * "D816". The record list is attached as exMsg, so saveUserBehaviourData can store records in the
 * cache and updateToSentStatus can flag stored ones as sent. clearSentData then removes the
 * flagged rows.
 */
package com.cynonex.common.UserTrack;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.UserTrack.UserBehaviourCache.UserBehaviourData;
import com.cynonex.common.UserTrack.UserBehaviourConst.UserBehaviourType;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.Format.Json.JsonParseHelper;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserBehaviourManager {
    private static final String TAG = UserBehaviourManager.class.getSimpleName();

    /**
     * Example: SongPick passes the range check and is sent as type "SongPick". _START or _END only
     * logs a warning. Nothing is built unless the customer is logged in.
     */
    public static void uploadUserBehaviour(UserBehaviourType type) {
        if (type.ordinal() <= UserBehaviourType._START.ordinal()
                || type.ordinal() >= UserBehaviourType._END.ordinal()) {
            EvLog.w(TAG, "type error!!!");
        } else {
            if (EvAppState.getInstance().getCustomerState().isLogin()) {
                UserBehaviourData data = new UserBehaviourData();
                data.customerId = EvAppState.getInstance().getCustomerState().getCustomID();
                data.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
                data.type = String.valueOf(type);
                data.time = EvTimeUtil.getFormatCurrentTime();
                uploadUserBehaviour(data);
            } else {
                EvLog.w(TAG, "not login");
            }
        }
    }

    /**
     * Requires a non-null customerId; a null companyCode is still sent.
     */
    public static void uploadUserBehaviour(UserBehaviourData data) {
        if (data == null) {
            EvLog.w(TAG, "param is null!");
        } else if (data.customerId == null) {
            EvLog.w(TAG, "customerId is null!");
        } else {
            EvLog.i(TAG, "customId:" + data.customerId + ",companyCode:" + data.companyCode);
            
            // 未发送的缓存记录与本次记录一起上报
            List<UserBehaviourData> list = getUnsentData();
            if( list == null ){
                list = new ArrayList<UserBehaviourData>();
            }
            // The new record is last, after the cached rows, and keeps id -1 because it has not
            // been stored.
            list.add(data);
            uploadUserBehaviourImmediately(list);
        }
    }

    /**
     * Skips null and non-UserBehaviourData entries. Each stored record goes through
     * insertUserBehaviour, so one whose time is already cached is not added again.
     */
    public static void saveUserBehaviourData(List<Object> list) {
        if (list == null || list.size() == 0) {
            return;
        } else {
            for (int i = 0; i < list.size(); i++) {
                Object data = list.get(i);

                if (data != null && data instanceof UserBehaviourData) {
                    saveUserBehaviourToDB((UserBehaviourData) data);
                }
            }
        }
    }

    public static void updateToSentStatus(List<Object> list) {
        if (list == null || list.size() == 0) {
            EvLog.w(TAG, "empty list");
        } else {
            for (int i = 0; i < list.size(); i++) {
                Object data = list.get(i);

                if (data != null && data instanceof UserBehaviourData) {
                    long id = ((UserBehaviourData) data).id;
                    EvLog.i(TAG, "here id = " + id);
                    // Only rows read from the cache have a positive id, so new records in the same
                    // upload are skipped here.
                    if (id > 0) {
                        UserBehaviourCache.getInstance().updateAndDeleteSentUserBehaviour(id);
                    }
                }
            }
        }
    }
    
    public static void clearSentData(){
        UserBehaviourCache.getInstance().deleteSentUserBehaviour();
    }

    /**
     * Each record becomes a map with keys id, code, type and time, and the list of maps is sent as
     * one JSON array under "rs". The id key carries customerId, not the row ID.
     */
    private static void uploadUserBehaviourImmediately(List<UserBehaviourData> list){
        if (list != null && list.size() != 0) {
            List<Map<String, String>> exMsg = new ArrayList<Map<String, String>>();
            
            RequestParam param = new RequestParam();
            param.mMsgID = "D816";
            // The original objects travel with the request, so the list handlers receive
            // UserBehaviourData items with their row IDs.
            param.exMsg = list;
            
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", list.get(i).customerId);
                map.put("code", list.get(i).companyCode);
                map.put("type", list.get(i).type);
                map.put("time", String.valueOf(list.get(i).time));
                exMsg.add(map);
            }
            
            param.mRequestMap.put("rs", JsonParseHelper.toJSONArray(exMsg));
            
            DataProxy.getInstance().requestData(param);
        }        
    }
    
    /**
     * Returns the unsent-row count after the insert, or -1 if the database could not be set up.
     */
    private static int saveUserBehaviourToDB(UserBehaviourData data) {
        long ret = -1;

        ret = UserBehaviourCache.getInstance().insertUserBehaviour(data);
        EvLog.i(TAG, "save:customerId=" + data.customerId);
        EvLog.i(TAG, "save:companyCode=" + data.companyCode);
        EvLog.i(TAG, "save:sentFlag=" + data.sentFlag);
        EvLog.i(TAG, "save:ret=" + ret);

        int count = UserBehaviourCache.getInstance().getUnsentUserBehaviourCount();

        return count;
    }

    /**
     * Returns null both when reading fails and when nothing is unsent, so callers must test for
     * null before using the list.
     */
    private static List<UserBehaviourData> getUnsentData() {
        List<UserBehaviourCache.UserBehaviourData> list = new ArrayList<UserBehaviourData>();
        if (UserBehaviourCache.getInstance().getUnsentUserBehaviourList(list) == false) {
            EvLog.w(TAG, "get data from db error!!!");
            list = null;
        } else if (list.size() == 0) {
            list = null;
        }

        return list;
    }

}
