/*
 * Fetches a page of sung songs from the set-top box. onStart sends an E412 request with timestamp
 * and paging fields through DataProxy. A listener, registered while any operation runs, turns each
 * E412 reply into a result. It drops replies that are null, carry another message id or have no
 * param in mUserInfo. It then builds a Failed result for a nonzero event, or parses the records
 * into SongInfo entries, and hands the result to notifyFinish with the param read from the reply.
 */
package com.cynonex.common.Operation.SongOperation.StbSungSong.online;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.SongOperation.StbSungSong.StbSungSongOperation;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.Map;

public class StbSungSongOnlineOperation extends StbSungSongOperation {

    /**
     * Used both to register the listener and to check each reply's message id.
     */
    private static final String mCmdId_Sung = "E412"; // 唱过的协议id

    private IDataListener m_dataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            if (recvInfo == null) {
                EvLog.w("test", "recvinfo is null");
                return;
            }

            if (!recvInfo.mMsgID.equals(mCmdId_Sung)) {
                EvLog.w("test", "msgid invalid");
                return;
            }

            EvLog.w("test", "msgid = " + recvInfo.mMsgID);
            // onStart puts the request param into mUserInfo, and the listener reads it back here
            // to name the request being answered.
            EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
            if (param == null) {
                EvLog.w("test", "param error");
                return;
            }

            // 唱过的结果
            StbSungSongOperationResult result = (StbSungSongOperationResult) createResult();
            result.mErrorCode = recvInfo.mErrorCode;
            result.mErrorMsg = recvInfo.mErrorMsg;
            result.mCmdId = recvInfo.mMsgID;

            // On failure the result keeps only the error fields and the message id, with an empty
            // song list.
            if (nEvent != 0) {
                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
            } else {
                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                // Example: a reply with totalnum="30" and startpos="10" gives mTotalNum 30 and
                // mStartPos 10. Without "totalnum", "total" is used.
                String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                if (tmpStr == null)
                    tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");

                if (tmpStr != null && tmpStr.length() > 0)
                    result.mTotalNum = Integer.valueOf(tmpStr);

                tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("startpos");
                if (tmpStr != null && tmpStr.length() > 0)
                    result.mStartPos = Integer.valueOf(tmpStr);

                // 是否可下载标志位
                tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("downable");
                // Only the exact value "1" sets the flag.
                if (tmpStr != null && tmpStr.length() > 0 && tmpStr.equals("1")) {
                    result.mDownloadEnable = true;
                }

                result.mTimeStamp = recvInfo.mXmlInfo.getRecordsAttribute("timestamp");

                ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();

                if (tmpList != null && tmpList.size() > 0) {
                    for (int i = 0; i < tmpList.size(); i++) {
                        Map<String, String> map = tmpList.get(i);
                        SongInfo data = new SongInfo();
                        // Each field tries the short record key first and the long one second.
                        data.songId = map.get("id");
                        if (data.songId == null)
                            data.songId = map.get("songid");

                        data.songName = map.get("s");
                        if (data.songName == null)
                            data.songName = map.get("songname");

                        data.singerId = null;
                        data.singerName = map.get("g");
                        if (data.singerName == null)
                            data.singerName = map.get("singername");

                        data.kp = map.get("kp");
                        data.songUsrId = map.get("songusrid");
                        // Share code, score, record type and video id are copied from the record
                        // as strings, and are null when absent.
                        data.shareCode = map.get("sharecode");
                        data.sungScore = map.get("scores");
                        data.recordType = map.get("type");
                        data.mvId = map.get("videoid");

                        // A kp of "13" or "14" marks the song as not present. Any other value,
                        // including none, marks it present.
                        if ("13".equals(data.kp) || "14".equals(data.kp)) {
                            data.isExist = false;

                        } else {
                            data.isExist = true;
                        }

                        result.mSongInfoList.add(data);

                    }
                }

            }
            notifyFinish(param, result);
        }

    };

    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);

        // 请求
        StbSungSongOperationParam tmpParam = (StbSungSongOperationParam) operationData.param;
        RequestParam requestParam = new RequestParam();
        // Set so the listener can pass this param to notifyFinish when the reply arrives.
        requestParam.mUserInfo = tmpParam;
        requestParam.mMsgID = mCmdId_Sung;
        requestParam.mStbRecordsMap.put("timestamp", tmpParam.timeStamp);
        requestParam.mStbRecordsMap.put("startpos", String.valueOf(tmpParam.startPos));
        requestParam.mStbRecordsMap.put("num", String.valueOf(tmpParam.requestNum));

        DataProxy.getInstance().requestData(requestParam);

    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // Registered only for E412 when the first operation starts and removed when the last one
        // stops, so concurrent requests share this listener.
        DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId_Sung);
    }

    @Override
    protected void onStopLastOperation() {
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }
}
