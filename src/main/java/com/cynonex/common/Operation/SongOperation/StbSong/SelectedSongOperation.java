/*
 * Sends the E432 request with a flow id string, room binding code and customer id, and turns each
 * returned record into a SelectedSongData. One shared instance is created lazily by instance().
 * The constructor turns on result caching with an expiry of 3600. The listener is registered for
 * CMDID when the first operation starts and removed when the last one stops. For each matching
 * reply it builds a result and calls notifyFinish with the param that travelled in mUserInfo.
 */
package com.cynonex.common.Operation.SongOperation.StbSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectedSongOperation extends EvOperation {

    private static SelectedSongOperation _instance = null;

    public static SelectedSongOperation instance() {
        if (_instance == null) {
            _instance = new SelectedSongOperation();
        }
        return _instance;
    }

    private static final String CMDID = "E432";
    public static final String DIV_STRING = ",";

    public SelectedSongOperation() {
        // Caching is set in the constructor, so every instance, the shared one included, caches
        // its results.
        this.autoAddToCache = true; // 缓存
        // The l suffix makes the literal a long; the unit of the expiry is decided by EvOperation.
        this.cacheExpireTime = 3600l; // 缓存周期
    }

    public static class SelectedSongOperationResult extends EvOperationResult {
        /**
         * The list is final and starts empty, so a failed reply leaves it empty.
         */
        public final List<SelectedSongData> results = new ArrayList<SelectedSongData>();
        public String cmdId = null;
        public int errorCode = 0;
        public String errorMessage = null;
    }

    public static class SelectedSongOperationParam extends EvOperationParam {
        /**
         * This value is sent unchanged as the single "flowid" request value.
         */
        public String flowIds = null;
        public String companyCode = null;
        public String customerId = null;
    }

    public static class SelectedSongData {
        public String uid = null;
        public String index = null; // 流水id
        public String songId = null;
        public String songName = null;
        public String singerName = null;
        public String userId = null;
        public String kp = null; // 当前点歌钥匙
    }

    @Override
    protected void onStart(final EvOperationData operationData) {
        super.onStart(operationData);

        SelectedSongOperationParam param = (SelectedSongOperationParam) operationData.param;
        // 构造请求包
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = CMDID;
        requestParam.mRequestMap.put("flowid", param.flowIds);
        requestParam.mRequestMap.put("roombindingcode", param.companyCode);
        requestParam.mRequestMap.put("customerid", param.customerId);
        // The param comes back as the reply's mUserInfo and is passed to notifyFinish.
        requestParam.mUserInfo = param;
        DataProxy.getInstance().requestData(requestParam);
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();

        // The listener is registered with CMDID, but it still checks mMsgID itself before doing
        // any work.
        DataProxy.getInstance().addDataEventListener(_dataListener, CMDID);
    }

    @Override
    protected void onStopLastOperation() {
        DataProxy.getInstance().removeDataEventListener(_dataListener);
        super.onStopLastOperation();
    }

    private IDataListener _dataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // compareTo returns 0 only for equal strings, so this is an exact match on the command
            // id.
            if (recvInfo.mMsgID.compareTo(CMDID) == 0) {
                SelectedSongOperationResult result = (SelectedSongOperationResult) createResult();
                result.errorCode = recvInfo.mErrorCode;
                result.errorMessage = recvInfo.mErrorMsg;
                result.cmdId = recvInfo.mMsgID;
                if (nErrorCode != 0) {
                    // 同步报错
                    result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
                } else {
                    // 同步成功
                    result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                    // The records keep the server's order. Null entries are skipped, so results
                    // can be shorter than records.
                    final ArrayList<Map<String, String>> records = recvInfo.mXmlInfo.getRecordList();
                    // 并不处理是否有该流水ID的歌
                    for (int i = 0; i < records.size(); i++) {
                        Map<String, String> map = records.get(i);
                        if (map != null) {
                            SelectedSongData data = new SelectedSongData();
                            // The reply uses short keys: "i" holds the flow id, "id" the song id,
                            // "n" the song name, "s" the singer and "usr" the user. Any missing
                            // key leaves that field null.
                            data.uid = map.get("uid");
                            data.index = map.get("i");
                            data.songId = map.get("id");
                            data.songName = map.get("n");
                            data.singerName = map.get("s");
                            data.userId = map.get("usr");
                            data.kp = map.get("kp");
                            result.results.add(data);
                        }
                    }
                }
                // 通知操作完成
                SelectedSongOperation.this.notifyFinish((EvOperationParam) recvInfo.mUserInfo, result);
            }
        }
    };
}
