/*
 * Sends interaction commands the KME way: Blessings goes as an E408 request through DataProxy, and
 * every other type goes as an E400 box control request through EvStbMsg.sendStbCtrlRequest with
 * two numeric codes. Replies for both IDs reach _netDataListener, which DataProxy holds only
 * between onStartFirstOperation and onStopLastOperation. The listener builds a success or failure
 * result and hands it to notifyFinish with the param read from the reply's mUserInfo; the
 * Blessings branch sets that param itself, and the E400 path passes it to sendStbCtrlRequest.
 */
package com.cynonex.common.utils.Operation.InteractionOperation;

import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStbMsg;

/**
 * 消息互动处理(KME方式)
 */
public class InteractionOperation_KME extends InteractionOperation {

    /***************************************************************************************************************************
     * 网络请求监听器
     */
    private IDataListener _netDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if (recvInfo == null) {
                return;
            }

            // 消息ID: E408 祝福语推送, E400 机顶盒控制
            if (!(recvInfo.mMsgID.equals("E408")
                    || recvInfo.mMsgID.equals("E400"))) {
                // The listener is added with no message ID filter, so this check is what keeps
                // replies for other requests out.
                return;
            }

            InteractionOperationParam _param = (InteractionOperationParam) recvInfo.mUserInfo;
            // Success takes the result from successResult(), so errCode and errMsg keep their
            // defaults.
            if (0 == nErrorCode) {
                // 通知观察者结果
                notifyFinish(_param, successResult());
            }
            else {
                // 设置错误码&错误信息
                InteractionOperationResult result = (InteractionOperationResult) onCreateResult();
                result.resultType = EvOperationResult.EvOperationResultType.Failed;
                // Copied from the packet's own error fields, not from nErrorCode, which only picks
                // failure over success.
                result.errCode = recvInfo.mErrorCode;
                result.errMsg = recvInfo.mErrorMsg;

                // 通知观察者结果
                notifyFinish(_param, result);
            }
        }
    };

    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer,
                           boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);

        InteractionOperationParam _param = (InteractionOperationParam) param;
        // A null interactionType makes this switch throw NullPointerException before anything is
        // sent.
        switch (_param.interactionType) {
            case PausePlaySwitch:
                // 播放暂停切换
                EvStbMsg.sendStbCtrlRequest("E400", 10, 1, param);
                break;
            case OriAccSwitch:
                // 原唱伴唱切换
                EvStbMsg.sendStbCtrlRequest("E400", 10, 4, param);
                break;
            case SkipSong:
                // 切歌
                EvStbMsg.sendStbCtrlRequest("E400", 10, 2, param);
                break;
            case MuteSwitch:
                // 话筒静音切换
                EvStbMsg.sendStbCtrlRequest("E400", 20, 10, param);
                break;
            case MicVolumeInc:
                // 麦克风音量增大
                EvStbMsg.sendStbCtrlRequest("E400", 20, 1, param);
                break;
            case MicVolumeDec:
                // 麦克风音量减小
                EvStbMsg.sendStbCtrlRequest("E400", 20, 2, param);
                break;
            case MusicVolumeInc:
                // 音乐音量增大
                EvStbMsg.sendStbCtrlRequest("E400", 20, 3, param);
                break;
            case MusicVolumeDec:
                // 音乐音量减小
                EvStbMsg.sendStbCtrlRequest("E400", 20, 4, param);
                break;
            case Cheer:
                // 加油
                EvStbMsg.sendStbCtrlRequest("E400", 22, 1, param);
                break;
            case Booing:
                // 嘘声
                EvStbMsg.sendStbCtrlRequest("E400", 22, 2, param);
                break;
            case Drum:
                // 大鼓音效
                EvStbMsg.sendStbCtrlRequest("E400", 22, 3, param);
                break;
            case Cabasa:
                // 沙锤音效
                EvStbMsg.sendStbCtrlRequest("E400", 22, 4, param);
                break;
            case Blessings: {
                // 祝福语
                RequestParam requestParam = new RequestParam();

                requestParam.mMsgID = "E408";

                requestParam.mRequestMap.put("blessingstring",  // 祝福语内容
                        _param.blessingsText);

                // 保存本次请求的参数
                requestParam.mUserInfo = param;

                // 请求消息互动
                DataProxy.getInstance().requestData(requestParam);
            }
            break;
            // A type with no case sends nothing, so this class never calls notifyFinish for it.
            default:
                break;
        }
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        DataProxy.getInstance().addDataEventListener(_netDataListener);
    }

    @Override
    protected void onStopLastOperation() {
        // Removed before the base stop runs, so no reply reaches notifyFinish after the last
        // operation stops.
        DataProxy.getInstance().removeDataEventListener(_netDataListener);
        super.onStopLastOperation();
    }
}
