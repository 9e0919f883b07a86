/*
 * Sends top, request and delete commands for a song to the set-top box through EvStbMsg under
 * command id E400, and turns the matching replies into results. A single data listener receives
 * every E400 reply. It is registered with DataProxy when the first operation starts and removed
 * when the last one stops. The operation parameter found in a reply's mUserInfo tells which
 * operation to finish.
 */
package com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.Online;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Constant.StbMsgConst;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStbMsg;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;

public class StbSongOptOnlineOperation extends StbSongOptOperation {
    private final static String mCmdId = "E400";

    /**
     * Replies with another message id, a null packet or no user info are ignored, and the
     * operation stays pending.
     */
    private IDataListener m_dataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            if (null != recvInfo) {
                if (false == recvInfo.mMsgID.equals(mCmdId)) {
                    return;
                }

                EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
                if (null != param) {
                    StbSongOptOperationResult result = (StbSongOptOperationResult) onCreateResult();
                    result.mErrorCode = recvInfo.mErrorCode;
                    result.mErrorMsg = recvInfo.mErrorMsg;

                    // nEvent 0 means success and any other value marks the result failed; the
                    // error code and message are copied either way.
                    if (0 != nEvent) {
                        result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
                    } else {
                        result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                    }

                    // controltype is parsed only when present and non-empty, otherwise ctrlType
                    // keeps its default -1. A non-numeric value makes Integer.valueOf throw
                    // NumberFormatException.
                    String tmp = recvInfo.mXmlInfo.getBodyAttribute("controltype");
                    if (null != tmp && tmp.length() > 0) {
                        result.ctrlType = Integer.valueOf(tmp);
                    }

                    result.ctrlValue = recvInfo.mXmlInfo.getBodyAttribute("controlvalue");

                    notifyFinish(param, result);
                }
            }
        }
    };

    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer,
            boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);

        StbSongOptOperationParam tmpParam = (StbSongOptOperationParam) param;

        RequestParam requestParam = new RequestParam();
        requestParam.mUserInfo = param;
        requestParam.exMsg = tmpParam.exMsg;
        // The operation parameter goes as the last argument, and the listener expects it back as
        // mUserInfo on the reply. StbSongOptType_None falls to default and sends nothing, so no
        // reply arrives for it.
        switch (tmpParam.type) {
            case StbSongOptType_Top: {
                // 置顶歌曲
                EvStbMsg.sendStbCtrlRequestWithPFFlag(mCmdId, String.valueOf(StbMsgConst.Type_TopSong),
                        tmpParam.ctrlValue, tmpParam.pingfenFlag, param);
            }
            break;
            case StbSongOptType_Add: {
                // 点播歌曲
                EvStbMsg.sendStbCtrlRequestWithPFFlag(mCmdId, String.valueOf(StbMsgConst.Type_OrderSong), tmpParam.ctrlValue,
                        tmpParam.pingfenFlag, param);
            }
            break;
            case StbSongOptType_Del: {
                // 删除歌曲
                EvStbMsg.sendStbCtrlRequestWithPFFlag(mCmdId, String.valueOf(StbMsgConst.Type_DelSong), tmpParam.ctrlValue,
                        tmpParam.pingfenFlag, param);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();

        // One registration serves all concurrent operations of this instance. It lasts until
        // onStopLastOperation, so replies arriving after the last stop are not delivered.
        DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId);
    }

    @Override
    protected void onStopLastOperation() {
        DataProxy.getInstance().removeDataEventListener(m_dataListener);

        super.onStopLastOperation();
    }

}
