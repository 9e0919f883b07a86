/*
 * Switches the microphone sound type by sending an "E400" set-top control request through
 * EvStbMsg. A listener on "E400" reports the outcome. onStart maps the param's type to a numeric
 * value and sends it with the param attached. The listener is added at the first start and removed
 * at the last stop. Each reply becomes a Success or Failed result through notifyFinish.
 */
package com.cynonex.common.Operation.MicroPhoneSoundOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStbMsg;

public class MicroPhoneSoundOperation_KME extends MicroPhoneSoundOperation
{
    private static final String TAG = MicroPhoneSoundOperation_KME.class.getSimpleName();

    @Override
    protected void onStart(EvOperationData operationData)
    {
        super.onStart(operationData);
        final MicroPhoneSoundOperationParam microPhoneSoundParam = (MicroPhoneSoundOperationParam) (operationData.param);
        // The types map to values 1 to 4 in declaration order (Zhenggu 1, Changjiang 2, Hesheng 3,
        // Gaoguai 4), and 21 stays fixed in every case.
        switch (microPhoneSoundParam.microPhoneSoundType)
        {
            case Zhenggu:
                EvLog.i(TAG, "Zhenggu");
                EvStbMsg.sendStbCtrlRequest("E400", 21, 1, operationData.param);
                break;
            case Changjiang:
                EvLog.i(TAG, "Changjiang");
                EvStbMsg.sendStbCtrlRequest("E400", 21, 2, operationData.param);
                break;
            case Hesheng:
                EvLog.i(TAG, "Hesheng");
                EvStbMsg.sendStbCtrlRequest("E400", 21, 3, operationData.param);
                break;
            case Gaoguai:
                EvLog.i(TAG, "Gaoguai");
                EvStbMsg.sendStbCtrlRequest("E400", 21, 4, operationData.param);
                break;
        }
    }

    @Override
    protected void onStartFirstOperation()
    {
        super.onStartFirstOperation();
        DataProxy.getInstance().addDataEventListener(mDataListener, "E400"); // 添加命令字监听
    }

    @Override
    protected void onStopLastOperation()
    {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onStopLastOperation();
    }

    private IDataListener mDataListener = new IDataListener()
    {
        @Override
        public void onDataEvent(int nErrorCode, final ResultPacket recvInfo)
        {
            // The result is created before the checks so that both the null-packet path and the
            // normal path can fill and report it.
            MicroPhoneSoundOperationResult result = (MicroPhoneSoundOperationResult) createResult();
            EvLog.i(TAG, "nErrorCode = " + nErrorCode);
            // A null packet is reported as Failed with the listener's error code and a fixed
            // message. It is sent with a null param, since no originating param can be recovered.
            if (recvInfo == null)
            {
                EvLog.i(TAG, "recvInfo = null");
                result.errCode = nErrorCode;
                result.errMsg = "网络不给力";
                result.resultType = EvOperationResult.EvOperationResultType.Failed;
                notifyFinish(null, result);
                return;
            }

            // 发起数据需要携带参数
            if (recvInfo.mUserInfo instanceof MicroPhoneSoundOperationParam)
            {
                // The error code copied here comes from the packet, while success is decided below
                // by the listener's nErrorCode, and the two can differ.
                result.errCode = recvInfo.mErrorCode;
                result.errMsg = recvInfo.mErrorMsg;
                MicroPhoneSoundOperationParam param = (MicroPhoneSoundOperationParam) recvInfo.mUserInfo;

                if (nErrorCode == 0)
                {
                    result.resultType = EvOperationResult.EvOperationResultType.Success;
                }
                else
                {
                    result.resultType = EvOperationResult.EvOperationResultType.Failed;
                }

                notifyFinish(param, result);

            }
            else
            {
                EvLog.i(TAG, "recvInfo.mUserInfo is no instanceof MicroPhoneSoundOperationParam");

            }
        }
    };
}
