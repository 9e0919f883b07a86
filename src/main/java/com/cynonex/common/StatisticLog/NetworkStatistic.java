/*
 * Gathers per-request network statistics and periodic Wi-Fi gateway ping results into
 * NetworkStatisticCache and uploads them in batches through DataProxy. init creates the Handler,
 * subscribes to NetEventProxy and requests the config that sets batch size and interval. Each
 * record from the net listener is posted to the Handler, whose callback stores it, pings the
 * gateway when due, and uploads when the batch is full or the interval has passed. Each upload
 * sends the cached row ids as user info; mDataListener deletes those rows on success or sets
 * isUploadFailed on failure. The static isLoading flag keeps a new upload from starting while one
 * is outstanding.
 */
package com.cynonex.common.StatisticLog;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.Format.Json.JsonParseHelper;
import com.cynonex.common.net.NetEventOpt.NetEventProxy;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.PingUtil;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.WifiState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络统计相关
 *
 */
public class NetworkStatistic {
    private static final String TAG = "NetworkStatistic";
    // 默认的Ping及上传时间间隔（15分钟）
    private static final long TIME_GAP_TO_UPLOAD_STATISTIC_INFO = 1000 * 60 * 15;
    //用来分割本地 ID
    private static final String DIVIDE_STRING = ",";
    // 配置接口请求，获取配置参数
    private static final String CMDID_GET_CONFIG = "DA38";
    // 上传信息，辅助数据
    private static final String CMDID_UPLOAD = "DA40";
    //包大小
    private static final int DEFAULT_UNIT_SIZE = 30;
    private static final String REQUEST_TAG_HTTP_TCP = "NTSD_HTTP_TCP";
    private static final String REQUEST_TAG_PING = "NTSD_PING";
    /**
     * Set once both command ids are registered with DataProxy, so repeated requests do not add the
     * listener again.
     */
    private static boolean mIsDataListenerAdded = false;
    /**
     * Set when an upload response reports failure and cleared by the next successful one; while
     * set, records about the upload command itself are not stored.
     */
    private static boolean isUploadFailed = false;
    /**
     * True from sending an upload until its response arrives, success or failure; each caller of
     * uploadData checks it first.
     */
    private static boolean isLoading = false;
    private static final IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // Both the upload and config responses come through here; upload packets without
            // mExObject are ignored, and both commands are registered in addDataListener.
            if (recvInfo == null || (recvInfo.mExObject == null && !CMDID_GET_CONFIG.equals(recvInfo.mMsgID))) {
                return;
            }
            if (!recvInfo.mMsgID.equals(CMDID_UPLOAD) && !recvInfo.mMsgID.equals(CMDID_GET_CONFIG)) {
                return;
            }

            // nEvent 0 is treated as success; for any other value only upload responses are acted
            // on, so a failed config request leaves the current size and interval in place.
            if (nEvent == 0) {
                if (recvInfo.mMsgID.equals(CMDID_GET_CONFIG)) {
                    // The body attributes max and interval feed the setters, which fall back to 30
                    // records and 15 minutes when the value is zero or below.
                    setSendUnitSize(EvStringUtil.toInt(recvInfo.mXmlInfo
                            .getBodyAttribute("max")));
                    setTimeGapToUploadStatisticInfo(EvStringUtil.toLong(recvInfo.mXmlInfo.getBodyAttribute("interval")));
                } else {
                    // Clearing the flag lets saveDataToDB store upload-command records again.
                    isUploadFailed = false;
                    // The request tag selects how the response's id list is parsed: many record
                    // ids, or one ping id and one Wi-Fi id.
                    if (REQUEST_TAG_HTTP_TCP.equals(recvInfo.mExObject)) {
                        processNTSDataPacket(recvInfo);
                    } else if (REQUEST_TAG_PING.equals(recvInfo.mExObject)) {
                        processPingDataPacket(recvInfo);
                    }
                    // isLoading is cleared here on success and in the failure branch below.
                    isLoading = false;
                }
            } else {
                if (recvInfo.mMsgID.equals(CMDID_UPLOAD)) {
                    isUploadFailed = true;
                    isLoading = false;
                }
            }
        }
    };

    /**
     * Interval in milliseconds shared by the ping check and the timed upload.
     */
    private static long mTimeGap = TIME_GAP_TO_UPLOAD_STATISTIC_INFO;
    // 统计数据经由此Handler保存
    private static Handler mHandler = null;
    /**
     * Starts at 0, so the first record seen on Wi-Fi triggers a ping.
     */
    private static long mLastPingTime = 0;
    /**
     * Starts at 0, so the first check with any cached record uploads at once.
     */
    private static long mLastSendTime = 0;
    /**
     * Record count that forces an upload regardless of elapsed time.
     */
    private static int mUnitSize = DEFAULT_UNIT_SIZE;
    /**
     * Runs on the Looper of the thread that called init, so saveDataToDB calls happen one at a
     * time on that thread.
     */
    private static Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.obj != null && message.obj instanceof NetworkStatisticCache.NTSData) {
                saveDataToDB((NetworkStatisticCache.NTSData) message.obj);
            }
            // Returning true marks every message handled, including ones without NTSData.
            return true;
        }
    };
    /**
     * Fed by NetEventProxy after init; null data is skipped.
     */
    private static NetEventProxy.IOnNetMsgListener mOnNetMsgListener = new NetEventProxy.IOnNetMsgListener() {
        @Override
        public void onNetMsg(ResultPacket recvInfo, NetworkStatisticCache.NTSData data) {
            if (data != null) {
                saveNetworkStatisticInfo(data);
            }
        }
    };

    public NetworkStatistic() {
    }

    /**
     * 记录网络统计信息
     *
     * @param data 需要保存到本地的信息
     */
    public static void saveNetworkStatisticInfo(NetworkStatisticCache.NTSData data) {
        // Before init there is no Handler and the record is dropped; otherwise it is queued for
        // saveDataToDB instead of being written on the caller's thread.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 存储统计信息
     *
     * @param data 当前要保存的信息
     */
    private static void saveDataToDB(NetworkStatisticCache.NTSData data) {
        // Records about the statistics upload command are dropped while the last upload failed, so
        // a failing upload does not keep adding rows about itself.
        if (EvStringUtil.isEqual(data.msgId, CMDID_UPLOAD, false) && isUploadFailed) {
            return;
        }

        // The ping decision runs before the record is stored; a ping happens only on Wi-Fi once
        // mTimeGap has passed since the last one.
        if (isNeedToPing()) {
            //上传Ping数据
            excePingAndUploadResult();
        } else {
            //其它时间判断一下是否有需要上传但是没有上传的数据
            if (NetworkStatisticCache.getInstance().getPingDataCount() > 0 && !isLoading) {
                Log.i(TAG, "ping data count=" + NetworkStatisticCache.getInstance().getPingDataCount());
                // Retries ping rows left from earlier; if this request is sent it sets isLoading,
                // so the batch check below returns false and waits for a later record.
                uploadData(3);
            }
        }

        //先存储，再判断是否需要上传
        NetworkStatisticCache.getInstance().insertNTSData(data);
        if (isNeedToUpload()) {
            uploadData(1);
        }
    }

    /**
     * 是否要上传
     *
     * @return true，需要进行上传
     */
    private static boolean isNeedToUpload() {
        if (isLoading) {
            Log.i(TAG, "is loading");
            return false;
        }
        int count = NetworkStatisticCache.getInstance().getNTSDataCount();
        Log.i(TAG, "count=" + count + ",size=" + mUnitSize);
        // Example with the defaults: 30 cached records upload at once; 12 records upload only when
        // 15 minutes (900000 ms) have passed since mLastSendTime; 0 records never upload.
        if (count >= mUnitSize) {
            return true;
        } else if (System.currentTimeMillis() - mLastSendTime >= mTimeGap && count > 0) {
            //定时上传，但如果没有数据的话，就不需要上传了。
            mLastSendTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * 记录ping的数据，
     */
    private static void uploadPingResult(PingUtil.PingResult result, WifiState.EvWifiInfo info) {
        // The Wi-Fi row is stored first because the ping row keeps its id; a negative id means the
        // insert failed and no ping row is added.
        long id = NetworkStatisticCache.getInstance().insertWifiInfo(info);
        if (id >= 0) {
            NetworkStatisticCache.getInstance().insertPingData(result, id);
        }

        // While another upload is in flight the new rows stay cached and are picked up by a later
        // record in saveDataToDB.
        if (isLoading) {
            Log.i(TAG, "is loading");
            return;
        }

        int count = NetworkStatisticCache.getInstance().getPingDataCount();
        if (count > 0) {
            Log.i(TAG, "ping count=" + count);
            uploadData(3);
        } else {
            Log.i(TAG, "ping data count = 0");
        }
    }

    /**
     * 上传数据
     *
     * @param type 1、2:上传网络请求统计信息  3：上传ping信息 + wifi信息
     */
    private static void uploadData(int type) {
        Log.i(TAG, "upload data:" + type);
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = CMDID_UPLOAD;
        String userInfo = null;
        // Type 3 sends one cached ping row and one Wi-Fi row; if either is absent nothing is sent
        // and isLoading is left unchanged.
        if (type == 3) {
            PingUtil.PingResult pingResult = NetworkStatisticCache.getInstance().getPingData();
            WifiState.EvWifiInfo wifiInfo = NetworkStatisticCache.getInstance().getWifiInfo();
            if (pingResult == null || wifiInfo == null) {
                //参数不正确
                EvLog.i("result=" + pingResult + ",wifi info=" + wifiInfo);
                return;
            }

            Map<String, String> ping = new HashMap<String, String>();
            ping.put("time", String.valueOf(pingResult.startTime));
            ping.put("sendnum", String.valueOf(pingResult.sendNum));
            ping.put("recvnum", String.valueOf(pingResult.receiveNum));
            ping.put("maxtime", pingResult.max);
            ping.put("mintime", pingResult.min);
            ping.put("mintime", pingResult.min);
            ping.put("avgtime", pingResult.avg);
            requestParam.mRequestMap.put("ping", JsonParseHelper.toJsonObject(ping));

            Map<String, String> wifi = new HashMap<String, String>();
            wifi.put("time", String.valueOf(wifiInfo.startTime));
            wifi.put("ssid", wifiInfo.ssid);
            wifi.put("speed", String.valueOf(wifiInfo.linkSpeed));
            wifi.put("signal", String.valueOf(wifiInfo.signalLevel));

            requestParam.mRequestMap.put("wifi", JsonParseHelper.toJsonObject(wifi));
            // User info carries both row ids as pingId,wifiId, for example 7,3, which
            // processPingDataPacket splits back into exactly two parts.
            userInfo = pingResult._id + DIVIDE_STRING + wifiInfo._id;
            requestParam.exMsg = REQUEST_TAG_PING;
        } else if (type == 1 || type == 2) {
            ArrayList<Map<String, String>> array = new ArrayList<Map<String, String>>();
            // getParam fills array with one map per cached record and returns their ids, for
            // example 4,5,9; with no cached records nothing is sent.
            userInfo = getParam(array);
            if (EvStringUtil.isEmpty(userInfo)) {
                return;
            }
            requestParam.mRequestMap.put("rs", JsonParseHelper.toJSONArray(array));
            requestParam.exMsg = REQUEST_TAG_HTTP_TCP;
            // Resets the timed-upload clock whenever a record batch is sent, whether size or time
            // triggered it.
            mLastSendTime = System.currentTimeMillis();
        } else {
            // Any other type sends nothing.
            return;
        }

        requestParam.mUserInfo = userInfo;
        // Set before sending and cleared only by mDataListener when an upload response arrives.
        isLoading = true;
        // Registration must precede the request so its response reaches mDataListener.
        addDataListener();
        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     * 获取配置：max 缓存大小，interval(分钟) 时间间隔
     */
    private static void requestConfig() {
        // Config requests leave isLoading alone, so they never block uploads.
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = CMDID_GET_CONFIG;
        addDataListener();
        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     * 将DB中数据进行转换
     *
     * @param array 需要转换的数据
     * @return 本地数据ID
     */
    private static String getParam(ArrayList<Map<String, String>> array) {
        // Stays null when the cache is empty, which uploadData treats as nothing to send.
        String ids = null;
        ArrayList<NetworkStatisticCache.NTSData> data = NetworkStatisticCache.getInstance().getNTSDatas();
        if (data == null || data.size() == 0) {
            return ids;
        }
        ids = "";
        Map<String, String> dataMap;
        for (int i = 0; i < data.size(); i++) {
            dataMap = new HashMap<String, String>();
            // Ids are comma-joined without a trailing comma: rows 4, 5 and 9 give 4,5,9.
            if (i != 0) {
                ids += DIVIDE_STRING;
            }
            ids += data.get(i).id;
            dataMap.put("msgid", data.get(i).msgId);
            dataMap.put("sendtime", String.valueOf(data.get(i).sendTime));
            dataMap.put("recvtime", String.valueOf(data.get(i).receiveTime));
            dataMap.put("sendsize", String.valueOf(data.get(i).sendSize));
            dataMap.put("recvsize", String.valueOf(data.get(i).receiveSize));
            dataMap.put("type", data.get(i).destType);
            dataMap.put("net", String.valueOf(data.get(i).netType));
            // array and ids follow the same row order.
            array.add(dataMap);
        }
        return ids;
    }

    private static void addDataListener() {
        if (!mIsDataListenerAdded) {
            DataProxy.getInstance().addDataEventListener(mDataListener, CMDID_UPLOAD);
            DataProxy.getInstance().addDataEventListener(mDataListener, CMDID_GET_CONFIG);
            mIsDataListenerAdded = true;
        }
    }

    private static void removeDataListener() {
        if (mIsDataListenerAdded) {
            // Clearing the flag lets the next addDataListener register the listener again.
            DataProxy.getInstance().removeDataEventListener(mDataListener);
            mIsDataListenerAdded = false;
        }
    }

    /**
     * 处理Ping 数据上传返回。需要根据返回，进行数据清除
     *
     * @param recvInfo 返回数据
     */
    private static void processPingDataPacket(ResultPacket recvInfo) {
        try {
            //删除数据
            String ids = (String) recvInfo.mUserInfo;
            if (!EvStringUtil.isEmpty(ids)) {
                String[] split = ids.split(DIVIDE_STRING);
                // Anything but exactly two parts deletes nothing; a non-numeric id throws
                // NumberFormatException, which the catch below absorbs.
                if (split != null && split.length == 2) {
                    NetworkStatisticCache.getInstance().deletePingData(Long.valueOf(split[0]));
                    NetworkStatisticCache.getInstance().deleteWifiInfo(Long.valueOf(split[1]));
                }
            }

        } catch (Exception e) {
            //分支只是进行统计数据的获取，不能因为这里出错导致应用Crash掉
            //这里所有的异常不抛出。
        }
    }

    /**
     * 处理http tcp 数据上传返回。需要根据返回，进行数据清除
     *
     * @param recvInfo 返回数据
     */
    private static void processNTSDataPacket(ResultPacket recvInfo) {
        try {
            //删除数据
            String ids = (String) recvInfo.mUserInfo;
            if (!EvStringUtil.isEmpty(ids)) {
                String[] split = ids.split(DIVIDE_STRING);
                if (split == null || split.length == 0) {
                    return;
                }

                // The counts before and after the deletes are logged to show how many rows were
                // removed.
                int tmpCount = NetworkStatisticCache.getInstance().getNTSDataCount();
                for (String id : split) {
                    // A non-numeric id throws and ends the loop, leaving the later ids in the
                    // cache.
                    NetworkStatisticCache.getInstance().deleteNTSData(Long.valueOf(id));
                }
                Log.i(TAG, "ids.size=" + split.length + ",count:" + tmpCount + "==>" + NetworkStatisticCache.getInstance().getNTSDataCount());
            }

        } catch (Exception e) {
            //分支只是进行统计数据的获取，不能因为这里出错导致应用Crash掉
            //这里所有的异常不抛出。
        }
    }

    /**
     * 初始化
     */
    public static void init() {
        // new Handler(callback) binds to the calling thread's Looper, so init must run on a thread
        // that has one.
        mHandler = new Handler(mCallback);
        NetEventProxy.addOnNetMsgListener(mOnNetMsgListener);
        // Until the config response arrives, the defaults of 30 records and 15 minutes apply.
        requestConfig();
    }

    /**
     * 设置上传的UNIT大小
     *
     * @param size unit大小
     */
    public static void setSendUnitSize(int size) {
        mUnitSize = size;
        // Zero or a negative size falls back to 30.
        if (mUnitSize <= 0) {
            mUnitSize = DEFAULT_UNIT_SIZE;
        }
    }

    /**
     * 获取当前的单位大小
     *
     * @return unit大小
     */
    public static int getSendUnitSize() {
        return mUnitSize;
    }

    /**
     * 设置Ping，或者上传时间间隔
     *
     * @param timeGap 单位：分钟
     */
    public static void setTimeGapToUploadStatisticInfo(long timeGap) {
        // Minutes become milliseconds: 5 gives 300000; zero or a negative value falls back to 15
        // minutes.
        mTimeGap = timeGap * 60 * 1000;
        if (timeGap <= 0) {
            mTimeGap = TIME_GAP_TO_UPLOAD_STATISTIC_INFO;
        }
    }

    /**
     * 判断是否需要Ping：网络类型为1，且距最近一次Ping已超过时间间隔。
     *
     * @return true，需要进行Ping
     */
    private static boolean isNeedToPing() {
        if (NetState.getInstance().getNetworkType() != NetState.NETWORK_WIFI) {
            return false;
        }

        if (System.currentTimeMillis() - mLastPingTime > mTimeGap) {
            return true;
        }

        return false;
    }

    /**
     * 执行 Ping ，并且将Ping出来的结果进行上传到服务器
     */
    private static void excePingAndUploadResult() {
        // The ping time is updated even when no gateway is known, so the next attempt waits a full
        // interval.
        mLastPingTime = System.currentTimeMillis();
        final WifiState.EvWifiInfo info = WifiState.getInstance().getWifiInfo();
        //如果此时没有网络，网关为空，不去ping
        if (info != null && !EvStringUtil.isEmpty(info.gateWayIp)) {
            PingUtil.ping(info.gateWayIp, new PingUtil.IOnPingResultListener() {
                @Override
                public void onResult(PingUtil.PingResult result) {
                    // Results without a start time or with no packets sent are discarded and
                    // nothing is stored.
                    if (result == null || result.startTime <= 0 || result.sendNum <= 0) {
                        return;
                    }

                    uploadPingResult(result, info);
                }
            });
        }
    }
}
