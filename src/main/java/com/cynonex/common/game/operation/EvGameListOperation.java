/*
 * Fetches one page of the game list under message ID E500. The request names a start position and
 * a record count. The response yields a total count, the page's start and size, and one EvGameInfo
 * per record holding a game name and type. onStart sends the paging values with the customer
 * details and keeps the parameter in mUserInfo. onDataEvent handles only E500 responses, parses
 * the page on success and passes parameter and result to notifyFinish.
 */
package com.cynonex.common.game.operation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.game.data.EvGameInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ingroup EvGameOperation
 * @defgroup EvGameListOperation EvGameListOperation
 * @{
 */
public class EvGameListOperation extends EvGameBaseOperation {
    private static final String MSG_ID = "E500";

    public static class EvGameListParam extends EvGameBaseParam {
        /**
         * Both paging values are always sent, so the defaults ask for 0 records from position 0.
         */
        public int startPos = 0;
        public int num = 0;
    }

    public static class EvGameListResult extends EvGameBaseResult {
        public List<EvGameInfo> gameInfos = null;
        public int totalNum = 0;
        public int startPos = 0;
        public int recordNum = 0;

        protected String getResultInfo() {
            // Formats totalNum, startPos and recordNum in that order, so the second bracket number
            // is a count, not an end index. For example, 25 games with a page of 5 from position
            // 10 gives "25 [10, 5): [...]".
            return String.format("%d [%d, %d): %s",
                    totalNum,
                    startPos,
                    recordNum,
                    "" + gameInfos);
        }
    }

    protected void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
        super.onDataEvent(nErrorCode, recvInfo);

        if (recvInfo.mMsgID.compareTo(MSG_ID) == 0) {
            EvGameListParam param = (EvGameListParam) recvInfo.mUserInfo;
            EvGameListResult result = (EvGameListResult) createResult();
            result.errorCode = recvInfo.mErrorCode;
            result.errorMsg = recvInfo.mErrorMsg;

            if (nErrorCode == 0) {
                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                List<Map<String, String>> records = recvInfo.mXmlInfo.getRecordList();
                // The body must carry totalnum, startpos and recordsnum as decimal integers, since
                // parseInt throws on a missing or non-numeric value.
                result.totalNum = Integer.parseInt(recvInfo.mXmlInfo.getBodyAttribute("totalnum"));
                result.startPos = Integer.parseInt(recvInfo.mXmlInfo.getBodyAttribute("startpos"));
                result.recordNum = Integer.parseInt(recvInfo.mXmlInfo.getBodyAttribute("recordsnum"));
                result.gameInfos = new ArrayList<EvGameInfo>();

                // 解析列表
                for (int i = 0; i < result.recordNum; ++i) {
                    // Only gamename and gametype are copied into each entry. Adding it to the list
                    // before filling it works because the list keeps the same object.
                    EvGameInfo info = new EvGameInfo();
                    result.gameInfos.add(info);
                    Map<String, String> map = records.get(i);
                    info.gameName = map.get("gamename");
                    info.gameType = map.get("gametype");
                }
            }
            else {
                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
            }
            notifyFinish(param, result);
        }
    }

    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);

        EvGameListParam param = (EvGameListParam) operationData.param;

        // 创建网络请求参数
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = MSG_ID;
        requestParam.mUserInfo = param;

        
        this.fillUserInfo(requestParam.mRequestMap);
        // The ints are sent as decimal strings; for example, startPos 20 becomes "20".
        requestParam.mRequestMap.put("startpos", String.valueOf(param.startPos));
        requestParam.mRequestMap.put("recordsnum", String.valueOf(param.num));

        DataProxy.getInstance().requestData(requestParam);
    }
}
/**
 * @}
 */
