/*
 * Requests to join a game of a given type under message ID E504 and returns the server-assigned
 * game ID, player ID and player nickname. onStart sends the optional game type with the customer
 * details and stores the parameter in mUserInfo. onDataEvent filters responses by E504, fills an
 * EvGameJoinResult from the body attributes on success, and passes both to notifyFinish.
 */
package com.cynonex.common.game.operation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * @ingroup EvGameOperation
 * @defgroup EvGameJoinOperation EvGameJoinOperation
 * @{
 */
public class EvGameJoinOperation extends EvGameBaseOperation {

    private static final String MSG_ID = "E504";

    public static class EvGameJoinParam extends EvGameBaseParam {
        public String gameType = null;
    }

    public static class EvGameJoinResult extends EvGameBaseResult {
        public String gameId = null;
        public String playerId = null;
        public String playerNickName = null;

        /**
         * Shows the join details as "game nickname(player)". For example, gameId "g1",
         * playerNickName "n" and playerId "p7" give "g1 n(p7)", and each null field prints as
         * "null".
         */
        protected String getResultInfo() {
            return String.format("%s %s(%s)", "" + gameId, "" + playerNickName, "" + playerId);
        }
    }

    protected void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
        super.onDataEvent(nErrorCode, recvInfo);

        if (recvInfo.mMsgID.compareTo(MSG_ID) == 0) {
            EvGameJoinParam param = (EvGameJoinParam) recvInfo.mUserInfo;
            EvGameJoinResult result = (EvGameJoinResult) createResult();
            result.errorCode = recvInfo.mErrorCode;
            result.errorMsg = recvInfo.mErrorMsg;

            // Body attributes are read only when nErrorCode is zero; on failure all three fields
            // stay null.
            if (nErrorCode == 0) {
                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                result.gameId = recvInfo.mXmlInfo.getBodyAttribute("gameid");
                result.playerId = recvInfo.mXmlInfo.getBodyAttribute("playerid");
                result.playerNickName = recvInfo.mXmlInfo.getBodyAttribute("playernickname");
            }
            else {
                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
            }
            notifyFinish(param, result);
        }
    }

    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        EvGameJoinParam param = (EvGameJoinParam) operationData.param;

        // 创建网络请求参数
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = MSG_ID;
        requestParam.mUserInfo = param;
        
        this.fillUserInfo(requestParam.mRequestMap);
        
        // With gameType null no "gametype" key is sent, so the request carries only the customer
        // details.
        if (param.gameType != null) {
            requestParam.mRequestMap.put("gametype", param.gameType);
        }

        DataProxy.getInstance().requestData(requestParam);
    }

}
/**
 * @}
 */
