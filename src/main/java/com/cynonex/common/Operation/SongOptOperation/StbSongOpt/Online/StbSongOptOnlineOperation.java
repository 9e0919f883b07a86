/*
 * Sends song control commands (move to top, add, delete) to the set-top box as command E400 and
 * turns the replies into StbSongOptOperationResult objects. onStart copies the request fields into
 * an EvStbMsg.StbMsgParam and sends it through EvStbMsg. The reply arrives later on
 * m_dataListener, which DataProxy calls once the listener is registered in onStartFirstOperation.
 * onStopLastOperation removes it again. The listener matches a reply to its request through the
 * StbSongOptOperationParam carried as user info, and finishes the operation for that param.
 */
package com.cynonex.common.Operation.SongOptOperation.StbSongOpt.Online;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Constant.StbMsgConst;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.UserTrack.AppReport;
import com.cynonex.common.UserTrack.UserBehaviourConst;
import com.cynonex.common.UserTrack.UserBehaviourManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStbMsg;

public class StbSongOptOnlineOperation extends StbSongOptOperation
{
    /**
     * Command id shared by the request sent in onStart, the DataProxy registration and the reply
     * filter in the listener.
     */
    private final static String mCmdId = "E400";
    private IDataListener m_dataListener = new IDataListener(){
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo)
        {
            // Only E400 packets whose user info is a StbSongOptOperationParam are handled; any
            // other packet is ignored and finishes nothing.
            if (recvInfo != null && recvInfo.mMsgID.equals(mCmdId) && recvInfo.mUserInfo != null
                    && recvInfo.mUserInfo instanceof StbSongOptOperationParam)
            {
                StbSongOptOperationParam param = (StbSongOptOperationParam)recvInfo.mUserInfo;
                if (param != null)
                {
                    StbSongOptOperationResult result = (StbSongOptOperationResult)createResult();
                    result.mErrorCode = recvInfo.mErrorCode;
                    result.mErrorMsg = recvInfo.mErrorMsg;
                    // Either condition alone means success: event 0 with any error code succeeds,
                    // and error code 118 succeeds even when the event is non-zero.
                    if(nEvent == 0 || result.mErrorCode == 118)   //118已点成功
                    {
                        result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                        String tmp = recvInfo.mXmlInfo.getBodyAttribute("controltype");
                        if(tmp != null && tmp.length()>0)//可能不返回控制类型
                        {
                            // A missing or empty controltype leaves ctrlType at the value
                            // createResult gave it; a non-numeric value makes Integer.valueOf
                            // throw NumberFormatException.
                            result.ctrlType = Integer.valueOf(tmp);
                        }
                        // Read without a check, so ctrlValue is null when the reply has no
                        // controlvalue.
                        result.ctrlValue = recvInfo.mXmlInfo.getBodyAttribute("controlvalue");

                    }
                    else
                    {
                        result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
                        // Failed top and delete requests are never reported, and neither is a
                        // failed add whose songInfo is null.
                        if(param.type == StbSongOptCtrlType.StbSongOptType_Add && param.songInfo!=null && !param.songInfo.isExist)//点非点过的歌才上报
                        {
                            AppReport.ReportData reportData = new AppReport.ReportData();
                            reportData.type = "1";
                            reportData.process = "手机向机顶盒发送点歌请求";
                            reportData.errMsg = result.mErrorMsg;
                            reportData.content = param.songInfo.songId;
                            AppReport.ReportErrorToDC(reportData);
                        }
                    }
                    // Reached on both success and failure, so each matched reply finishes exactly
                    // one operation for its param.
                    notifyFinish(param, result);
                }
            }
        }
    };

    @Override
    protected void onStart(EvOperationData operationData)
    {
        super.onStart(operationData);
        // The three handled cases fill the same fields and differ only in controlType; top and add
        // also upload a SongPick behaviour event, delete does not.
        StbSongOptOperationParam tmpParam = (StbSongOptOperationParam)operationData.param;
        EvStbMsg.StbMsgParam msgParam = new EvStbMsg.StbMsgParam();
        msgParam.songInfo = tmpParam.songInfo;
        switch (tmpParam.type)
        {
        case StbSongOptType_Top:
        {
            UserBehaviourManager.uploadUserBehaviour(UserBehaviourConst.UserBehaviourType.SongPick);
            msgParam.cmdId = mCmdId;
            msgParam.controlType = String.valueOf(StbMsgConst.Type_TopSong);
            msgParam.controlValue = tmpParam.ctrlValue;
            msgParam.matchId = tmpParam.matchId;
            msgParam.pfFlags = tmpParam.pingfenFlag;
            msgParam.songusrId = tmpParam.songusrId;
            msgParam.extParams = tmpParam.extParams;
            // The listener only accepts replies whose user info is a StbSongOptOperationParam,
            // which is the type set here.
            msgParam.usrInfoObject = tmpParam;
            EvStbMsg.sendStbCtrlRequest(msgParam);
        }
            break;
        case StbSongOptType_Add:
        {
            UserBehaviourManager.uploadUserBehaviour(UserBehaviourConst.UserBehaviourType.SongPick);
            msgParam.cmdId = mCmdId;
            msgParam.controlType = String.valueOf(StbMsgConst.Type_OrderSong);
            msgParam.controlValue = tmpParam.ctrlValue;
            msgParam.matchId = tmpParam.matchId;
            msgParam.pfFlags = tmpParam.pingfenFlag;
            msgParam.songusrId = tmpParam.songusrId;
            msgParam.extParams = tmpParam.extParams;
            msgParam.usrInfoObject = tmpParam;
            EvStbMsg.sendStbCtrlRequest(msgParam);
        }
            break;
        case StbSongOptType_Del:
        {
            msgParam.cmdId = mCmdId;
            msgParam.controlType = String.valueOf(StbMsgConst.Type_DelSong);
            msgParam.controlValue = tmpParam.ctrlValue;
            msgParam.matchId = tmpParam.matchId;
            msgParam.pfFlags = tmpParam.pingfenFlag;
            msgParam.songusrId = tmpParam.songusrId;
            msgParam.extParams = tmpParam.extParams;
            msgParam.usrInfoObject = tmpParam;
            EvStbMsg.sendStbCtrlRequest(msgParam);
        }
            break;

        // Any other type sends no request, so the listener receives no reply for this param.
        default:
            break;
        }
    }

    /**
     * Registers the listener for E400 replies with DataProxy; replies that arrive before this call
     * or after onStopLastOperation are not seen.
     */
    protected void onStartFirstOperation()
    {
        super.onStartFirstOperation();
        DataProxy.getInstance().addDataEventListener(m_dataListener,
                mCmdId);
    }

    protected void onStopLastOperation()
    {
        // The listener is removed before the superclass runs its stop step.
        DataProxy.getInstance().removeDataEventListener(
                m_dataListener);
        super.onStopLastOperation();
    }

}
