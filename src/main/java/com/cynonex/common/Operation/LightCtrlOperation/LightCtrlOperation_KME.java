/*
 * Sends light-control mode requests under the "E400" message code and turns the replies into
 * LightCtrlOperationResult objects. onStart maps each non-null mode in the param to a pair of
 * numbers: 30 with 1 to 6 for the old modes, and 31 with 1 to 9, 21 or 22 for the new ones. The
 * param itself goes along with the request. The listener is registered for "E400" when the first
 * operation starts and removed when the last one stops. It receives the replies through DataProxy
 * and calls notifyFinish with the param it finds in the packet's user info.
 */
package com.cynonex.common.Operation.LightCtrlOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStbMsg;

public class LightCtrlOperation_KME extends LightCtrlOperation
{
    private static final String TAG = LightCtrlOperation_KME.class.getSimpleName();

    /**
     * 数据监听
     **/
    private IDataListener mDataListener = new IDataListener()
    {
        // One listener serves every running light operation; it tells them apart only by the param
        // object that comes back in recvInfo.mUserInfo.
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
        {
            // The result is created before branching, so the null-packet path and the reply path
            // each fill and finish their own fresh object.
            LightCtrlOperationResult opResult = (LightCtrlOperationResult) createResult();
            EvLog.i(TAG, "nErrorCode = " + nErrorCode);
            // With no packet there is no param to return, so the operation is finished with a null
            // param, the listener's error code and a fixed network-failure message.
            if (null == recvInfo)
            {
                EvLog.i(TAG, "recvInfo = null");
                opResult.errCode = nErrorCode;
                opResult.errMsg = "网络不给力";
                opResult.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;

                notifyFinish(null, opResult);

            }
            else
            {
                // A reply whose user info is not a LightCtrlOperationParam is only logged;
                // notifyFinish is not called, so no operation is finished from this event.
                if (false == (recvInfo.mUserInfo instanceof LightCtrlOperationParam))
                {
                    EvLog.i(TAG, "recvInfo.mUserInfo is no instanceof LightCtrlOperationParam");
                }
                else
                {
                    // The code and message come from the packet, while Success or Failed is
                    // decided only by the listener's nErrorCode argument below.
                    opResult.errCode = recvInfo.mErrorCode;
                    opResult.errMsg = recvInfo.mErrorMsg;
                    LightCtrlOperationParam lightCtrlParam = (LightCtrlOperationParam) recvInfo.mUserInfo;

                    if (0 == nErrorCode)
                    {
                        opResult.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;

                    }
                    else
                    {
                        opResult.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
                    }

                    notifyFinish(lightCtrlParam, opResult);
                }
            }
        }
    };

    @Override
    protected void onStart(EvOperationData operationData)
    {
        super.onStart(operationData);
        // The cast expects a LightCtrlOperationParam; any other param type throws
        // ClassCastException here.
        LightCtrlOperationParam lightCtrlParam = (LightCtrlOperationParam) operationData.param;

        // The old and new modes are checked independently, so a param built with (Soft, Draft)
        // sends 30/2 and then 31/2.
        if (lightCtrlParam.oldLightCtrlType!=null)
        {
            switch (lightCtrlParam.oldLightCtrlType)
            {
                case Dynamic:
                    EvLog.i(TAG, "Dynamic");
                    // The whole param is passed as the last argument because the listener expects
                    // to read it back as recvInfo.mUserInfo when the reply arrives.
                    EvStbMsg.sendStbCtrlRequest("E400",30,1,operationData.param);
                    break;
                case Soft:
                    EvLog.i(TAG, "Soft");
                    EvStbMsg.sendStbCtrlRequest("E400",30,2,operationData.param);
                    break;
                case Lightness:
                    EvLog.i(TAG, "Lightness");
                    EvStbMsg.sendStbCtrlRequest("E400",30,3,operationData.param);
                    break;
                case Lyric:
                    EvLog.i(TAG, "Lyric");
                    EvStbMsg.sendStbCtrlRequest("E400",30,4,operationData.param);
                    break;
                case Standard:
                    EvLog.i(TAG, "Standard");
                    EvStbMsg.sendStbCtrlRequest("E400",30,5,operationData.param);
                    break;
                case Rock:
                    EvLog.i(TAG, "Rock");
                    EvStbMsg.sendStbCtrlRequest("E400",30,6,operationData.param);
                    break;
                // Every OldLightCtrlType constant has its own case, so this branch is reached only
                // if a constant without a case is added.
                default:
                    break;
            }
        }
        if ( lightCtrlParam.newLightCtrlType != null)
        {
            switch (lightCtrlParam.newLightCtrlType)
            {
                case Automatic:
                    EvLog.i(TAG, "Automatic");
                    EvStbMsg.sendStbCtrlRequest("E400", 31, 1, operationData.param);
                    break;
                case Draft:
                    EvLog.i(TAG, "Draft");
                    EvStbMsg.sendStbCtrlRequest("E400", 31, 2, operationData.param);
                    break;
                case Karaokeck:
                    EvLog.i(TAG, "Karaokeck");
                    EvStbMsg.sendStbCtrlRequest("E400", 31, 3, operationData.param);
                    break;
                case Downtempo:
                    EvLog.i(TAG, "Downtempo");
                    EvStbMsg.sendStbCtrlRequest("E400", 31, 4, operationData.param);
                    break;
                case BusinessAffairs:
                    EvLog.i(TAG, "BusinessAffairs");
                    EvStbMsg.sendStbCtrlRequest("E400", 31, 5, operationData.param);
                    break;
                case Clean:
                    EvLog.i(TAG, "Clean");
                    EvStbMsg.sendStbCtrlRequest("E400", 31, 6, operationData.param);
                    break;
                case FullyClosed:
                    EvLog.i(TAG, "FullyClosed");
                    EvStbMsg.sendStbCtrlRequest("E400", 31, 7, operationData.param);
                    break;
                case AirConditioning:
                    EvLog.i(TAG, "AirConditioning");
                    EvStbMsg.sendStbCtrlRequest("E400", 31, 8, operationData.param);
                    break;
                case ExhaustAir:
                    EvLog.i(TAG, "ExhaustAir");
                    EvStbMsg.sendStbCtrlRequest("E400", 31, 9, operationData.param);
                    break;
                // Luminance and Brightness are sent as 21 and 22, not as 10 and 11 after
                // ExhaustAir's 9.
                case Luminance:
                    EvLog.i(TAG, "Luminance");
                    EvStbMsg.sendStbCtrlRequest("E400", 31, 21, operationData.param);
                    break;
                case Brightness:
                    EvLog.i(TAG, "Brightness");
                    EvStbMsg.sendStbCtrlRequest("E400", 31, 22, operationData.param);
                    break;
                // Every NewLightCtrlType constant has its own case, so this branch is reached only
                // if a constant without a case is added.
                default:
                    break;
            }
        }
    }

    /**
     * The listener is registered under "E400", the same code every request in onStart is sent
     * with.
     */
    @Override
    protected void onStartFirstOperation()
    {
        super.onStartFirstOperation();

        // 注册数据监听
        DataProxy.getInstance().addDataEventListener(mDataListener, "E400");
    }

    @Override
    protected void onStopLastOperation()
    {
        // 移除数据监听
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        // The listener is removed before super runs, so no reply is handled after the last
        // operation has stopped.
        super.onStopLastOperation();
    }
}
