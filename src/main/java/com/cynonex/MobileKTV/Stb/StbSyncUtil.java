/*
 * Keeps one process-wide snapshot of the set-top box state and pushes every change to registered
 * IOnEventListener objects. That state covers song counts, current and next song, play status and
 * audio controls. sendSyncSongPacket picks one of three sources: an E424 full sync when the box
 * supports it, an E402 TCP query for the first two records, or a StbSongOperation for other
 * network types. startSyncSongTimer repeats that send every 60 seconds through a Handler runnable
 * that reschedules itself. stopSyncSongTimer cancels it and unregisters the DataProxy listeners.
 * All state lives in static fields, so every caller shares one snapshot.
 */
package com.cynonex.MobileKTV.Stb;

import android.os.Handler;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Operation.SongOperation.StbSong.StbSongOperation;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 机顶盒同步数据
 * 检查当前版本是否支持主机同步，若无则采用TCP或UDP的方式主动获取。
 */
public class StbSyncUtil {

    public static interface IOnStbDataChangedListener {
        void onChange(StbData data);
    }

    /** 机顶盒已点、已唱、已录、当前歌曲、下一首、音量、音调、人声 */
    public static class StbData {
        /** 已点歌曲数量 */
        public String selectedNum = null;
        /** 已唱歌曲数量 */
        public String sungNum = null;
        /** 已录歌曲数量 */
        public String recordNum = null;
        /** 当前歌曲 */
        public String currentSongName = null;
        /** 下一首歌曲 */
        public String nextSongName = null;
        /** 播放状态 */
        public String playStatus = null;

        /** 伴奏音量 */
        public String musicVol = null;
        /** 音调 */
        public String toneVol = null;
        /** 人声 */
        public String micVol = null;
        /** 原唱状态 */
        public String ori = null;
        /** 消音状态 */
        public String mute = null;
    }

    /**
     * Also serves as the prefix of each E402 request tag.
     */
    private static final String TAG = "StbSyncUtil";

    /** 是否启用主机同步数据 */
    private static final boolean ENABLE_SYNC_STB_DATA = true;
    /** 同步已点歌曲的时间间隔 */
    private static final long TIME_GAP_TO_GET_STB_SONG_DATA = 60 * 1000L;

    /**
     * Holds the exMsg of the latest E402 request. It starts as TAG and is replaced by TAG plus the
     * current milliseconds on each send, so only the newest reply is accepted.
     */
    private static String mRequestTag = TAG;
    /** 机顶盒数据 */
    private static StbData mStbData = null;
    /** 数据变化监听 */
    private static ArrayList<IOnEventListener> mOnSyncSongEventChangedListeners = null;
    /**
     * Null until startSyncSongTimer runs, and reset to null by stopSyncSongTimer.
     */
    private static Handler mSyncSongHandler = null;
    /** 是否已注册消息监听 */
    private static boolean mIsDataListenerAdded_E424 = false;
    /**
     * These flags make adding and removing each DataProxy listener idempotent, so repeated sends
     * never register a listener twice.
     */
    private static boolean mIsDataListenerAdded_E402 = false;
    /**
     * On a successful E424 reply, overwrites every snapshot field with the body attribute of the
     * same name, whether or not the reply carries it. It then notifies once. On an error code, the
     * old snapshot stays and nobody is notified.
     */
    private static IDataListener mDataListener_E424 = new IDataListener() {

        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if (null == recvInfo || false == EvStringUtil.isEqual("E424", recvInfo.mMsgID, false)) {
                return;
            }

            if (nErrorCode == 0) {
                // 更新数据
                if (mStbData == null) {
                    mStbData = new StbData();
                }
                mStbData.selectedNum = recvInfo.mXmlInfo.getBodyAttribute("selectednum");
                mStbData.sungNum = recvInfo.mXmlInfo.getBodyAttribute("sungnum");
                mStbData.recordNum = recvInfo.mXmlInfo.getBodyAttribute("recordnum");
                mStbData.currentSongName = recvInfo.mXmlInfo.getBodyAttribute("currentsongname");
                mStbData.nextSongName = recvInfo.mXmlInfo.getBodyAttribute("nextsongname");
                mStbData.playStatus = recvInfo.mXmlInfo.getBodyAttribute("playstatus");

                mStbData.musicVol = recvInfo.mXmlInfo.getBodyAttribute("musicvol");
                mStbData.toneVol = recvInfo.mXmlInfo.getBodyAttribute("tonevol");
                mStbData.micVol = recvInfo.mXmlInfo.getBodyAttribute("micvol");
                mStbData.ori = recvInfo.mXmlInfo.getBodyAttribute("ori");
                mStbData.mute = recvInfo.mXmlInfo.getBodyAttribute("mute");
                updateListeners(mStbData);
            }
        }
    };
    /**
     * Handles one matching E402 reply and then unregisters itself, so each E402 send must register
     * it again, which sendPacket_E402 does.
     */
    private static IDataListener mDataListener_E402 = new IDataListener() {

        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if (null == recvInfo || false == EvStringUtil.isEqual("E402", recvInfo.mMsgID, false)) {
                return;
            }

            // A reply with no tag or an older tag is ignored, and the listener stays registered to
            // wait for the current reply.
            if (null == recvInfo.mExObject || false == mRequestTag.equals(recvInfo.mExObject)) {
                // TAG不匹配，则不关心该事件
                return;
            }
            
            // Removed before the error check, so even a failed reply ends this round.
            removeDataListener_E402();

            if (nErrorCode == 0) {
                // 更新数据
                String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                if (tmpStr == null) {
                    tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
                }
                // Each setter notifies listeners on its own, so one reply triggers three
                // notifications.
                setSelectedNum(tmpStr);

                ArrayList<Map<String, String>> list = recvInfo.mXmlInfo.getRecordList();
                
                // For example, one record sets the current song to its songname and clears the
                // next song, and an empty or null list clears both.
                if (list != null && list.size() != 0) {
                    setCurrentSongName(list.get(0).get("songname"));

                    if (list.size() > 1) {
                        setNextSongName(list.get(1).get("songname"));
                    } else {
                        setNextSongName(null);
                    }
                } else {
                    // 没有歌曲，则将当前歌曲也清空
                    setCurrentSongName(null);
                    setNextSongName(null);
                }
            }

        }
    };

    /**
     * Sends first and then schedules the next run 60 seconds later on the same handler, giving a
     * repeating cycle until stopSyncSongTimer removes it.
     */
    private static Runnable mSendSyncSongRunnable = new Runnable() {

        @Override
        public void run() {
            sendSyncSongPacket();

            // 最后添加定时器
            mSyncSongHandler.postDelayed(mSendSyncSongRunnable, TIME_GAP_TO_GET_STB_SONG_DATA);
        }
    };

    /** 获取机顶盒数据 */
    public static StbData getStbData() {
        // Returns the shared live object, which is null before any data arrives and after
        // clearData.
        return mStbData;
    }

    /** Get stb selected songs number. */
    public static String getSelectedNum() {
        return mStbData == null ? null : mStbData.selectedNum;
    }

    /** Set stb selected songs number. */
    public static void setSelectedNum(String num) {
        // The snapshot is created lazily by any setter. Listeners are notified even when the value
        // is unchanged.
        if (mStbData == null) {
            mStbData = new StbData();
        }
        mStbData.selectedNum = num;
        updateListeners(mStbData);
    }

    /**
     * Adds one to the stored count and notifies listeners. For example, "7" becomes "8". A missing
     * snapshot, an empty value, or text that fails to parse (such as "abc" or a number beyond int
     * range) counts as 0 and gives "1". "2147483647" wraps to "-2147483648".
     */
    public static void increaseSelectedNum() {
        int selectedNum = 0;
        if (mStbData == null) {
            mStbData = new StbData();
        } else {
            if (false == EvStringUtil.isEmpty(mStbData.selectedNum)) {
                try {
                    selectedNum = Integer.valueOf(mStbData.selectedNum);
                } catch (NumberFormatException e) {
                    EvLog.w(TAG, e.toString());
                    selectedNum = 0;
                }
            }
        }
        selectedNum += 1;
        mStbData.selectedNum = String.valueOf(selectedNum);
        updateListeners(mStbData);
    }

    /** Get stb sung songs number. */
    public static String getSungNum() {
        return mStbData == null ? null : mStbData.sungNum;
    }

    /** Set stb sung songs number. */
    public static void setSungNum(String num) {
        if (mStbData == null) {
            mStbData = new StbData();
        }
        mStbData.sungNum = num;
        updateListeners(mStbData);
    }

    /** Get stb record songs number. */
    public static String getRecordNum() {
        return mStbData == null ? null : mStbData.recordNum;
    }

    /** Get stb current playing song name. */
    public static String getCurrentSongName() {
        return mStbData == null ? null : mStbData.currentSongName;
    }

    /** Set stb current playing song name. */
    public static void setCurrentSongName(String name) {
        if (mStbData == null) {
            mStbData = new StbData();
        }
        mStbData.currentSongName = name;
        updateListeners(mStbData);
    }

    /** Get stb next playing song name. */
    public static String getNextSongName() {
        return mStbData == null ? null : mStbData.nextSongName;
    }

    /** Set stb next playing song name. */
    public static void setNextSongName(String name) {
        if (mStbData == null) {
            mStbData = new StbData();
        }
        mStbData.nextSongName = name;
        updateListeners(mStbData);
    }

    /** Get stb play status. */
    public static String getPlayStatus() {
        return mStbData == null ? null : mStbData.playStatus;
    }

    /** Get stb music volume. */
    public static String getMusicVol() {
        return mStbData == null ? null : mStbData.musicVol;
    }

    /** Get stb tone volume. */
    public static String getToneVol() {
        return mStbData == null ? null : mStbData.toneVol;
    }

    /** Get stb mic volume. */
    public static String getMicVol() {
        return mStbData == null ? null : mStbData.micVol;
    }

    /** Get ori control. */
    public static String getOri() {
        return mStbData == null ? null : mStbData.ori;
    }

    /** Get mute control */
    public static String getMute() {
        return mStbData == null ? null : mStbData.mute;
    }

    private static void updateListeners( StbData data) {
        if (null != mOnSyncSongEventChangedListeners) {
            // Iterates over a copy so callbacks may add or remove listeners without a
            // ConcurrentModificationException.
            ArrayList<IOnEventListener> listeners = new ArrayList<IOnEventListener>(mOnSyncSongEventChangedListeners);
            for (IOnEventListener listener : listeners) {
                // Skips a listener that an earlier callback in this same round removed.
                if (null != listener && mOnSyncSongEventChangedListeners.contains(listener)) {
                    listener.onEvent(data);
                }
            }
        }
    }

    /**
     * A null listener is ignored with a warning. A listener already present, by equals, is not
     * added again.
     */
    public static void addOnNewDataChangedListener(IOnEventListener listener) {
        if (null == listener) {
            EvLog.w(TAG, "listener is null");
            return;
        } else {
            if (null == mOnSyncSongEventChangedListeners) {
                mOnSyncSongEventChangedListeners = new ArrayList<IOnEventListener>();
            }
            if (false == mOnSyncSongEventChangedListeners.contains(listener)) {
                mOnSyncSongEventChangedListeners.add(listener);
            }
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public static void removeOnNewDataChangedListener(IOnEventListener listener) {
        if (null == listener) {
            EvLog.w(TAG, "listener is null");
            return;
        } else if (null == mOnSyncSongEventChangedListeners) {
            EvLog.w(TAG, "mOnNewDataEventChangedListeners is null");
            return;
        } else if (mOnSyncSongEventChangedListeners.contains(listener)) {
            mOnSyncSongEventChangedListeners.remove(listener);
        }
    }

    private static void addDataListener_E424() {
        if (mIsDataListenerAdded_E424) {
            return;
        }

        DataProxy.getInstance().addDataEventListener(mDataListener_E424, "E424");
        mIsDataListenerAdded_E424 = true;
    }

    private static void removeDataListener_E424() {
        if (false == mIsDataListenerAdded_E424) {
            return;
        }

        DataProxy.getInstance().removeDataEventListener(mDataListener_E424);
        mIsDataListenerAdded_E424 = false;
    }

    private static void addDataListener_E402() {
        if (mIsDataListenerAdded_E402) {
            return;
        }

        DataProxy.getInstance().addDataEventListener(mDataListener_E402, "E402");
        mIsDataListenerAdded_E402 = true;
    }

    private static void removeDataListener_E402() {
        if (false == mIsDataListenerAdded_E402) {
            return;
        }

        DataProxy.getInstance().removeDataEventListener(mDataListener_E402);
        mIsDataListenerAdded_E402 = false;
    }

    /**
     * 发送同步消息串
     * 
     * @return 是否发送
     */
    public static boolean sendSyncSongPacket() {
        // Checks in order: when the room is not bound or the demo is showing, both listeners are
        // dropped and false is returned. Otherwise E424 is used when supported, then E402 for TCP,
        // then the UDP operation. Each helper returns true.
        boolean ret = true;

        if (false == EvAppState.getInstance().getStbState().isBindRoom() || EvAppState.getInstance().getStbState().isDemoShowing()) {
            // 未发送时也将监听删掉
            removeDataListener_E424();
            removeDataListener_E402();
            ret = false;
        } else if (EvAppState.getInstance().getStbState().isSyncDataSupported()
                && true == ENABLE_SYNC_STB_DATA) {
            ret = sendPacket_E424();
        } else if (EvAppState.getInstance().getStbState().isStbNetType_TCP()) {
            ret = sendPacket_E402();
        } else {
            ret = sendPacket_UDP();
        }

        return ret;
    }

    private static boolean sendPacket_E424() {
        // Registered before the request is sent and kept across rounds until stopSyncSongTimer
        // runs or the room is unbound.
        addDataListener_E424();

        RequestParam param = new RequestParam();
        param.mMsgID = "E424";
        param.mRequestMap.put("roombindingcode", EvAppState.getInstance().getStbState().getRoomBindCode());
        // Customer name and id are sent only while a customer is logged in.
        if (EvAppState.getInstance().getCustomerState().isLogin()) {
            param.mRequestMap.put("customer", EvAppState.getInstance().getCustomerState().getCustomName());
            param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
        }
        DataProxy.getInstance().requestData(param);
        return true;
    }

    private static boolean sendPacket_E402() {
        addDataListener_E402();

        // A fresh tag per request lets the E402 listener tell this reply from earlier ones.
        mRequestTag = TAG + System.currentTimeMillis();
        RequestParam requestParam = new RequestParam();
        requestParam.exMsg = mRequestTag;
        requestParam.mMsgID = "E402";
        // Asks for two records from position 0, which the listener uses as the current and next
        // song.
        requestParam.mStbRecordsMap.put("timestamp", "0");
        requestParam.mStbRecordsMap.put("startpos", "0");
        requestParam.mStbRecordsMap.put("num", "2");
        DataProxy.getInstance().requestData(requestParam);
        return true;
    }

    /**
     * Goes through StbSongOperation instead of a DataProxy listener. On success only the selected
     * count is updated, from mTotalNum. A failed result changes nothing.
     */
    private static boolean sendPacket_UDP() {
        StbSongOperation.StbSongOperationParam param = new StbSongOperation.StbSongOperationParam();
        param.type = StbSongOperation.StbSongType.StbSongType_Unsung;
        param.startPos = 0;
        param.requestNum = 2;

        EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
        observer.setOwner(TAG);
        observer.onFinishListener = new EvOperation.EvOperationEventListener() {

            @Override
            public void onEvent(EvOperation.EvOperationData operationData) {
                StbSongOperation.StbSongOperationResult appResult = (StbSongOperation.StbSongOperationResult) operationData.result;
                if (appResult.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                    setSelectedNum(String.valueOf(appResult.mTotalNum));
                }
            }
        };

        StbSongOperation.getInstance().start(param, observer);
        return true;
    }

    /** 开启同步主机数据的定时器 */
    public static void startSyncSongTimer() {
        if (null == mSyncSongHandler) {
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one.
            mSyncSongHandler = new Handler();
        }
        // 先删除定时器
        mSyncSongHandler.removeCallbacks(mSendSyncSongRunnable);
        mSyncSongHandler.postDelayed(mSendSyncSongRunnable, TIME_GAP_TO_GET_STB_SONG_DATA);
    }

    /** 停止同步主机数据的定时器 */
    public static void stopSyncSongTimer() {
        if (null != mSyncSongHandler) {
            // Pending runs are removed before the handler is dropped, so the runnable cannot fire
            // later with a null handler.
            mSyncSongHandler.removeCallbacks(mSendSyncSongRunnable);
            mSyncSongHandler = null;
        }

        // 停掉定时器时，将注册的消息监听去掉
        removeDataListener_E424();
        removeDataListener_E402();
    }

    /** 清空机顶盒数据 */
    public static void clearData() {
        // Drops the snapshot without notifying listeners. Getters return null until the next
        // setter call or E424 reply creates a fresh one.
        mStbData = null;
    }
}
