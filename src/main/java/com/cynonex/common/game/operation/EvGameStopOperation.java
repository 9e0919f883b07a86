/*
 * Sends a request to stop a game under message ID E508 with the optional game and player IDs and
 * the customer details. It reports the outcome as an EvGameStopResult holding type, error code and
 * message. The parameter is kept in the request's mUserInfo so that onDataEvent, which handles
 * only E508 responses, can pass it back through notifyFinish.
 */
package com.cynonex.common.game.operation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * @ingroup EvGameOperation
 * @defgroup EvGameStopOperation EvGameStopOperation
 * @{
 */
public class EvGameStopOperation extends EvGameBaseOperation {
    private static final String MSG_ID = "E508";

    public static class EvGameStopParam extends EvGameBaseParam {
        public String gameId = null;
        public String playerId = null;
    }

    public static class EvGameStopResult extends EvGameBaseResult {

    }

    protected void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
        super.onDataEvent(nErrorCode, recvInfo);

        // The message ID check keeps events for other message IDs from being treated as a stop
        // reply.
        if (recvInfo.mMsgID.compareTo(MSG_ID) == 0) {
            EvGameStopParam param = (EvGameStopParam) recvInfo.mUserInfo;
            EvGameStopResult result = (EvGameStopResult) createResult();
            result.errorCode = recvInfo.mErrorCode;
            result.errorMsg = recvInfo.mErrorMsg;

            // Success follows the nErrorCode argument whatever mErrorCode holds, and no body
            // attributes are read.
            if (nErrorCode == 0) {
                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
            }
            else {
                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
            }
            notifyFinish(param, result);
        }
    }

    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);

        EvGameStopParam param = (EvGameStopParam) operationData.param;

        // 创建网络请求参数
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = MSG_ID;
        requestParam.mUserInfo = param;

        this.fillUserInfo(requestParam.mRequestMap);
        
        
        // Each ID is added only when non-null.
        if (param.gameId != null) {
            requestParam.mRequestMap.put("gameid", param.gameId);
        }
        if (param.playerId != null) {
            requestParam.mRequestMap.put("playerid", param.playerId);
        }
        DataProxy.getInstance().requestData(requestParam);
    }

}
/**
 * @}
 */
