/*
 * Sends a game control request under message ID E510 carrying the game ID, player ID and control
 * code, then turns the matching response into an EvGameCtrlResult. onStart stores the parameter
 * object in the request's mUserInfo. This lets onDataEvent recover it from the response and pass
 * it to notifyFinish with the result. Events for other message IDs are ignored.
 */
package com.cynonex.common.game.operation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * @ingroup EvGameOperation
 * @defgroup EvGameCtrlOperation EvGameCtrlOperation
 * @{
 */
public class EvGameCtrlOperation extends EvGameBaseOperation {
    private static final String MSG_ID = "E510";

    public static class EvGameCtrlParam extends EvGameBaseParam {
        public String gameId = null;
        public String playerId = null;
        public String ctrlCode = null;
    }

    public static class EvGameCtrlResult extends EvGameBaseResult {
        public String gameId = null;

        protected String getResultInfo() {
            return "" + gameId;
        }
    }

    @Override
    protected void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
        super.onDataEvent(nErrorCode, recvInfo);

        // Only E510 responses are handled. The cast of mUserInfo relies on onStart having placed
        // an EvGameCtrlParam there, and the result cast requires createResult to return an
        // EvGameCtrlResult.
        if (recvInfo.mMsgID.compareTo(MSG_ID) == 0) {
            EvGameCtrlParam param = (EvGameCtrlParam) recvInfo.mUserInfo;
            EvGameCtrlResult result = (EvGameCtrlResult) createResult();
            result.errorCode = recvInfo.mErrorCode;
            result.errorMsg = recvInfo.mErrorMsg;

            // Success or failure follows the nErrorCode argument, not the server's mErrorCode
            // copied above; on failure gameId stays null, which getResultInfo prints as "null".
            if (nErrorCode == 0) {
                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                result.gameId = recvInfo.mXmlInfo.getBodyAttribute("gameid");
            }
            else {
                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
            }
            notifyFinish(param, result);
        }
    }

    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        EvGameCtrlParam param = (EvGameCtrlParam) operationData.param;

        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = MSG_ID;
        requestParam.mUserInfo = param;
        
        this.fillUserInfo(requestParam.mRequestMap);
        
        // Each field is sent only when set, so a null ctrlCode leaves "controlcode" out of the
        // request.
        if (param.gameId != null) {
            requestParam.mRequestMap.put("gameid", param.gameId);
        }
        if (param.playerId != null) {
            requestParam.mRequestMap.put("playerid", param.playerId);
        }
        if (param.ctrlCode!= null) {
            requestParam.mRequestMap.put("controlcode", param.ctrlCode);
        }

        DataProxy.getInstance().requestData(requestParam);
    }

}
/**
 * @}
 */
