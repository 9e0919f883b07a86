/*
 * Android Handler that turns load messages into IOnLoadListener callbacks on the handler's thread.
 * A sender posts a Message whose what is one of the MSG_LOAD_ codes and whose obj is a
 * LoadEventData. The handler takes that data's LoadUnit and calls onLoadUpdate on each of the
 * unit's listeners with the matching UpdateType, the unit's key data, and its current and total
 * sizes. An error message can also be handled without a unit, using the listeners and key data
 * carried in LoadEventData. After a complete message, all listeners are removed from the unit.
 */
package com.cynonex.common.Load;

import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;

import java.util.List;

public class LoadEventHandler extends Handler {
    /**
     * Each code maps to one UpdateType, from CONNECT (0) to COMPLETE (3), and ERROR is -1.
     * TYPE_CANCEL has no message code, so this handler never reports it.
     */
    public static final int MSG_LOAD_CONNECT  = 0;
    public static final int MSG_LOAD_UPDATE   = 1;
    public static final int MSG_LOAD_PAUSE    = 2;
    public static final int MSG_LOAD_COMPLETE = 3;
    
    public static final int MSG_LOAD_ERROR    = -1;
    
    /**
     * Priority levels that this class does not read.
     */
    public static final int LOAD_PRIO_LEVEL_HIGH = 0;
    public static final int LOAD_PRIO_LEVEL_NORMAL = 1;
    
    /**
     * Error stages and reasons: -3 means failure before loading and -2 means failure while
     * loading. Each reason code from -10 to -16 is paired with a message string.
     */
    public static final int ERROR_BEFORE_LOAD = -3;
    public static final String ERROR_REASON_MSG_DB_OPT_FAIL = "数据库出错";
    public static final int ERROR_REASON_DB_OPT_FAIL = -15;
    public static final String ERROR_REASON_MSG_RESOURCE_NOT_EXIST = "资源不存在";
    public static final int ERROR_REASON_RESOURCE_NOT_EXIST = -10;
    
    public static final int ERROR_WHEN_LOAD   = -2;
    public static final String ERROR_REASON_MSG_LOAD_FAIL = "加载出错";
    public static final int ERROR_REASON_LOAD_FAIL = -16;
    
    public static final String ERROR_REASON_MSG_NETWORK_FAIL = "网络出错";
    public static final int ERROR_REASON_NETWORK_FAIL = -11;
    
    public static final String ERROR_REASON_MSG_SERVER_FAIL = "网络 服务器出错";
    /**
     * The server and network failures share -11, so only the message string can tell them apart.
     */
    public static final int ERROR_REASON_SERVER_FAIL = -11;
    
    public static final String ERROR_REASON_MSG_RESOURCE_EXCEPTION = "资源文件出错";
    public static final int ERROR_REASON_RESOURCE_EXCEPTION = -12;
    
    public static final String ERROR_REASON_MSG_STORAGE_SPACE_LIMIT = "存储空间不足";
    public static final int ERROR_REASON_STORAGE_SPACE_LIMIT = -13;
    
    public static final String ERROR_REASON_MSG_PARAM_INVALID = "参数出错";
    public static final int ERROR_REASON_PARAM_INVALID = -14;
    
    public static enum UpdateType{
        TYPE_CONNECT,
        TYPE_UPDATE,
        TYPE_PAUSE,
        TYPE_COMPLETE,
        TYPE_ERROR,
        TYPE_CANCEL
    }
    
    /**
     * Message payload. mUnit is the normal source of listeners and key data. mOnLoadListeners and
     * mKeyData are read only on an error message whose mUnit is null.
     */
    public static class LoadEventData{
        public LoadUnit mUnit;
        public String   mMsg;
        public List<IOnLoadListener> mOnLoadListeners;
        public LoadUnit.KeyData mKeyData;
        
        public LoadEventData(){
            mUnit = null;
            mMsg = null;
            mKeyData = null;
            mOnLoadListeners = null;
        }
    }
    
    /**
     * 加载监听
     */
    public interface IOnLoadListener {

    	/**
    	 * 通知加载状态
    	 * @param updateType      加载状态
    	 * @param loadUnitKeyData 加载信息
    	 * @param loadSize        已加载大小
    	 * @param totalSize       总大小
    	 * @param message         描述
    	 */
        public void onLoadUpdate(UpdateType updateType, LoadUnit.KeyData loadUnitKeyData, long loadSize, long totalSize, String message);
    }

    /**
     * Stored by the constructor but not read anywhere in this class.
     */
    private Object m_Manager;
    public LoadEventHandler(Object manager){
        m_Manager = manager;
        if(m_Manager == null){
            EvLog.v("manager null");
        }
    }
 
    @Override  
    public void handleMessage(Message msg){
        LoadUnit unit = null;
        String message = null;
        List<IOnLoadListener> loadListeners = null;
        switch(msg.what){
            case MSG_LOAD_CONNECT:
                // A null obj ends handling here. For a complete message, this early return also
                // skips the listener removal at the end.
                if(msg.obj == null){
                    EvLog.w("obj null");
                    return;
                }
                // obj must be a LoadEventData, and for this and the other non-error cases mUnit
                // must be non-null, because getOnLoadListeners is called on it without a check.
                unit = ((LoadEventData)msg.obj).mUnit;
                message = ((LoadEventData)msg.obj).mMsg;
                loadListeners = unit.getOnLoadListeners();
                if(loadListeners != null && loadListeners.size() > 0){
                    for(int index=0;index<loadListeners.size();index++){
                        IOnLoadListener listener = loadListeners.get(index);
                        // Sizes are read from the unit when the message is handled, not when it
                        // was posted, so they can be newer than the event itself.
                        listener.onLoadUpdate(UpdateType.TYPE_CONNECT, unit.mKeyData,unit.getCurSize(),unit.getTotalSize(), message);
                    }
                }
                break;
                
            case MSG_LOAD_UPDATE:
                if(msg.obj == null){
                    EvLog.w("obj null");
                    return;
                }
                unit = ((LoadEventData)msg.obj).mUnit;
                message = ((LoadEventData)msg.obj).mMsg;
                loadListeners = unit.getOnLoadListeners();
                if(loadListeners != null && loadListeners.size() > 0){
                    for(int index=0;index<loadListeners.size();index++){
                        IOnLoadListener listener = loadListeners.get(index);
                        // Progress callback, with the same handling-time sizes as above.
                        listener.onLoadUpdate(UpdateType.TYPE_UPDATE, unit.mKeyData,unit.getCurSize(),unit.getTotalSize(), message);
                    }
                }
                break;
                
            case MSG_LOAD_PAUSE:
                if(msg.obj == null){
                    EvLog.w("obj null");
                    return;
                }
                unit = ((LoadEventData)msg.obj).mUnit;
                message = ((LoadEventData)msg.obj).mMsg;
                loadListeners = unit.getOnLoadListeners();
                if(loadListeners != null && loadListeners.size() > 0){
                    for(int index=0;index<loadListeners.size();index++){
                        IOnLoadListener listener = loadListeners.get(index);
                        // Pause callback, with the same handling-time sizes as above.
                        listener.onLoadUpdate(UpdateType.TYPE_PAUSE, unit.mKeyData,unit.getCurSize(),unit.getTotalSize(), message);
                    }
                }
                break;
                
            case MSG_LOAD_COMPLETE:
                // The complete message is logged before the null check, so a null payload still
                // produces this log line.
                EvLog.v("complete msg");
                if(msg.obj == null){
                    EvLog.w("obj null");
                    return;
                }
                unit = ((LoadEventData)msg.obj).mUnit;
                message = ((LoadEventData)msg.obj).mMsg;
                loadListeners = unit.getOnLoadListeners();
                if(loadListeners != null && loadListeners.size() > 0){
                    for(int index=0;index<loadListeners.size();index++){
                        IOnLoadListener listener = loadListeners.get(index);
                        // Listeners receive COMPLETE here, before the removal at the end of the
                        // method clears them.
                        listener.onLoadUpdate(UpdateType.TYPE_COMPLETE, unit.mKeyData,unit.getCurSize(),unit.getTotalSize(), message);
                    }
                }
                break;
                
            case MSG_LOAD_ERROR:
                if(msg.obj == null){
                    EvLog.w("obj null!!!");
                    return;
                }
                // The error path is the only one that accepts a null unit. It then falls back to
                // the listener list and key data carried in the message data.
                unit = ((LoadEventData)msg.obj).mUnit;
                if(unit != null){
                    loadListeners = unit.getOnLoadListeners();
                } else {
                    loadListeners = ((LoadEventData)msg.obj).mOnLoadListeners;
                }

                LoadUnit.KeyData keyData = null;
                if(unit != null){
                    keyData = unit.mKeyData;
                } else {
                    keyData = ((LoadEventData)msg.obj).mKeyData;
                }
                
                message = ((LoadEventData)msg.obj).mMsg;
                if(loadListeners != null && loadListeners.size() > 0){
                    for(int index=0;index<loadListeners.size();index++){
                        IOnLoadListener listener = loadListeners.get(index);
                        // When there is no unit, both sizes are passed as 0. For example, a
                        // parameter error raised before any LoadUnit exists reports 0 of 0 to the
                        // listeners carried in the message.
                        listener.onLoadUpdate(UpdateType.TYPE_ERROR, keyData,
                                unit != null ? unit.getCurSize() : 0,
                                        unit != null ? unit.getTotalSize() : 0, message);
                    }
                }
                break;
                
            default:
                break;
        }

        //on complete, remove all listeners
        if(msg.what == MSG_LOAD_COMPLETE){
            // Runs only after every listener has seen COMPLETE, so none of them gets later
            // messages for this unit unless it registers again.
            unit.removeAllListener();
        }
    }

}
