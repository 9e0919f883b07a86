/*
 * Asks the server to take a player out of a game under message ID E506 and reports the outcome as
 * an EvGameExitResult holding only type, error code and message. onStart sends the game and player
 * IDs with the customer details and keeps the parameter in mUserInfo. onDataEvent picks out E506
 * responses, recovers that parameter and finishes with it.
 */
package com.cynonex.common.game.operation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * @ingroup EvGameOperation
 * @defgroup EvGameExitOperation EvGameExitOperation
 * @{
 */
public class EvGameExitOperation extends EvGameBaseOperation {
    private static final String MSG_ID = "E506";

    public static class EvGameExitParam extends EvGameBaseParam {
        public String gameId = null;
        public String playerId = null;
    }

    public static class EvGameExitResult extends EvGameBaseResult {

    }

    protected void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
        super.onDataEvent(nErrorCode, recvInfo);

        if (recvInfo.mMsgID.compareTo(MSG_ID) == 0) {
            EvGameExitParam param = (EvGameExitParam) recvInfo.mUserInfo;
            EvGameExitResult result = (EvGameExitResult) createResult();
            result.errorCode = recvInfo.mErrorCode;
            result.errorMsg = recvInfo.mErrorMsg;

            // A zero nErrorCode marks success whatever mErrorCode holds; no body attributes are
            // read for this message.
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

        EvGameExitParam param = (EvGameExitParam) operationData.param;

        // 创建网络请求参数
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = MSG_ID;
        // The parameter travels with the request so the response handler can hand the same object
        // to notifyFinish.
        requestParam.mUserInfo = param;

        this.fillUserInfo(requestParam.mRequestMap);
        // Null IDs are left out of the request map rather than sent.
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
