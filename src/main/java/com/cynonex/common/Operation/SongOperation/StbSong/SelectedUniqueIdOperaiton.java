/*
 * Sends the E430 request with a type, room binding code, customer id and paging values, and
 * returns a total plus a list of flow ids. One shared instance is created lazily by instance(),
 * and the constructor turns on caching with an expiry of 3600. The listener is registered for
 * CMDID when the first operation starts and removed when the last one stops. On success it reads
 * the "totalnum" attribute first. Only when that total is positive does it split the
 * comma-separated "flowid" attribute into SelectedUniqueIdData entries. It then calls notifyFinish
 * with the param carried in mUserInfo.
 */
package com.cynonex.common.Operation.SongOperation.StbSong;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectedUniqueIdOperaiton extends EvOperation {

    private static SelectedUniqueIdOperaiton _instance = null;

    public static SelectedUniqueIdOperaiton instance() {
        if (_instance == null) {
            _instance = new SelectedUniqueIdOperaiton();
        }
        return _instance;
    }

    private static final String CMDID = "E430";
    /**
     * This separator splits the "flowid" records attribute into single ids.
     */
    private static final String DIV_STRING = ",";

    public SelectedUniqueIdOperaiton() {
        this.autoAddToCache = true; // 缓存
        this.cacheExpireTime = 3600l; // 缓存周期
    }

    public static class SelectedUniqueIdOperaitonResult extends EvOperationResult {
        public final List<SelectedUniqueIdData> results = new ArrayList<SelectedUniqueIdData>();
        public int total = 0;
        public String cmdId = null;
        public int errorCode = 0;
        public String errorMessage = null;
    }

    public static class SelectedUniqueIdOperaitonParam extends EvOperationParam {
        public String type = null;
        public String companyCode = null;
        public String customerId = null;
        public int startpos = 0;
        /**
         * Unless the caller sets it, this is sent as "-1".
         */
        public int requestnum = -1;
    }

    public static class SelectedUniqueIdData {
        public String id = null; // 流水id
        /**
         * The listener never fills this field, so it stays null.
         */
        public String name = null;
    }

    @Override
    protected void onStart(final EvOperationData operationData) {
        super.onStart(operationData);

        SelectedUniqueIdOperaitonParam param = (SelectedUniqueIdOperaitonParam) operationData.param;
        // 构造请求包
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = CMDID;
        requestParam.mRequestMap.put("type", param.type);
        requestParam.mRequestMap.put("roombindingcode", param.companyCode);
        requestParam.mRequestMap.put("customerid", param.customerId);
        // Both paging values are sent as given, with no offset: startpos 0 goes out as "0".
        requestParam.mRequestMap.put("startpos", String.valueOf(param.startpos));
        requestParam.mRequestMap.put("requestnum", String.valueOf(param.requestnum));
        // The param returns on the reply as mUserInfo so that notifyFinish can finish the matching
        // operation.
        requestParam.mUserInfo = param;
        DataProxy.getInstance().requestData(requestParam);
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();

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
            // Replies to other commands fall through without a result and without notifying
            // anyone.
            if (recvInfo.mMsgID.compareTo(CMDID) == 0) {
                SelectedUniqueIdOperaitonResult result = (SelectedUniqueIdOperaitonResult) createResult();
                result.errorCode = recvInfo.mErrorCode;
                result.errorMessage = recvInfo.mErrorMsg;
                result.cmdId = recvInfo.mMsgID;
                if (nErrorCode != 0) {
                    // 同步报错
                    result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
                } else {
                    // 同步成功
                    result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                    // 存储结果
                    String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                    // If "totalnum" is missing or empty, total stays 0 and no ids are read.
                    if (!EvStringUtil.isEmpty(tmpStr)) {
                        try {
                            result.total = Integer.valueOf(tmpStr);
                        }
                        catch (NumberFormatException e) {
                            EvLog.w("SelectUniqueIdOperaiton", e.toString());
                            result.total = 0;
                        }
                    }
                    // The ids come from a single attribute, not from the record list, and are read
                    // only when total is above zero.
                    if (result.total > 0) {
                        tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("flowid");
                        if (!EvStringUtil.isEmpty(tmpStr)) {
                            // For example, "a,b,c" gives three entries and "a,,b" gives an empty
                            // id in the middle. String.split drops trailing empty strings, so
                            // "a,b," gives only two entries.
                            String[] tmpIds = tmpStr.split(DIV_STRING);
                            if (tmpIds != null && tmpIds.length > 0) {
                                for (int i = 0; i < tmpIds.length; i++) {
                                    SelectedUniqueIdData data = new SelectedUniqueIdData();
                                    // Only the id is set here; name stays null.
                                    data.id = tmpIds[i];
                                    result.results.add(data);
                                }
                            }
                        }
                    }
                }
                // 通知操作完成
                SelectedUniqueIdOperaiton.this.notifyFinish((EvOperationParam) recvInfo.mUserInfo, result);
            }
        }
    };
}
