/*
 * Fetches a page of selected songs from the set-top box. onStart sends an E402 request through
 * DataProxy with paging, type and timestamp fields. A single listener is registered when the first
 * operation starts and removed when the last one stops, so it serves all running requests. Each
 * reply is matched to its request by message id, by the param in mUserInfo and by comparing exMsg
 * with the reply's mExObject. A nonzero event yields a Failed result; otherwise the records are
 * parsed into SongInfo entries. Either result goes to notifyFinish with that param.
 */
package com.cynonex.common.Operation.SongOperation.StbSong.online;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.SongOperation.StbSong.StbSongOperation;
import com.cynonex.common.UserTrack.AppReport;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

import java.util.ArrayList;
import java.util.Map;

/**
 * 已点歌曲列表的在线操作实现，通过协议向机顶盒请求已点列表。
 */
public class StbSongOnlineOperation extends StbSongOperation {
    /**
     * Message id used both to register the listener and to filter replies.
     */
    private static final String mCmdId_Unsung = "E402";//点的协议id

    private IDataListener m_dataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            if (recvInfo == null) {
                EvLog.w("test", "recvinfo is null");
                return;
            }

            if (!recvInfo.mMsgID.equals(mCmdId_Unsung)) {
                EvLog.w("test", "msgid invalid");
                return;
            }

            // Replies that do not carry a StbSongOperationParam cannot be tied to a request and
            // are dropped.
            if (recvInfo.mUserInfo == null
                    || !(recvInfo.mUserInfo instanceof StbSongOperationParam)) {
                EvLog.w("test", "mUserInfo error");
                return;
            } else {
                EvLog.w("test", "msgid = " + recvInfo.mMsgID);
                StbSongOperationParam param = (StbSongOperationParam) recvInfo.mUserInfo;
            	//区分不同的请求
                if((param.exMsg != null && recvInfo.mExObject == null)
                || (param.exMsg == null && recvInfo.mExObject != null)
                || (param.exMsg != null && recvInfo.mExObject != null && !param.exMsg.equals(recvInfo.mExObject))) {
                    // Reached when exactly one side has an extra message, or when both have
                    // different ones. Two nulls or two equal values let the reply through, so
                    // concurrent requests with different exMsg values do not take each other's
                    // replies.
                    EvLog.w("test", "not same exmsg ");
                	return;
                }

                // 已点的结果
                StbSongOperationResult result = (StbSongOperationResult) createResult();
                // The error code and message are copied on success and failure alike.
                result.mErrorCode = recvInfo.mErrorCode;
                result.mErrorMsg = recvInfo.mErrorMsg;
                result.mCmdId = recvInfo.mMsgID;

                if (nEvent != 0) {
                    result.resultType = EvOperationResult.EvOperationResultType.Failed;
                    // Event 3 is never reported, and reports are sent only when the box state
                    // supports the full song database.
                    if (nEvent != 3 && EvAppState.getInstance().getStbState().isFullSongDBSupported()) {
                    	// 需要上报错误
                		AppReport.ReportData reportData = new AppReport.ReportData();
                		reportData.type = "1";
                		reportData.process = "手机向机顶盒请求已点列表";
                		reportData.errMsg = result.mErrorMsg;
                		AppReport.ReportErrorToDC(reportData);
                	}
                } else {
                    result.resultType = EvOperationResult.EvOperationResultType.Success;
                    // The total is read from "totalnum", with "total" as the fallback. An absent
                    // or empty value leaves the default.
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
                    // Only the exact value "1" enables download. Any other value leaves the flag
                    // false.
                    if (tmpStr != null && tmpStr.length() > 0 && tmpStr.equals("1")) {
                        result.mDownloadEnable = true;
                    }

                    result.mTimeStamp = recvInfo.mXmlInfo.getRecordsAttribute("timestamp");

                    ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();

                    if (tmpList != null && tmpList.size() > 0) {
                        for (int i = 0; i < tmpList.size(); i++) {
                            Map<String, String> map = tmpList.get(i);
                            SongInfo data = new SongInfo();
                            // Each field tries the short record key first and the long one second,
                            // for example "id" and then "songid".
                            data.songId = map.get("id");
                            if (data.songId == null)
                                data.songId = map.get("songid");

                            data.songName = map.get("s");
                            if (data.songName == null)
                                data.songName = map.get("songname");

                            // The reply carries no singer id, so it is always null.
                            data.singerId = null;
                            data.singerName = map.get("g");
                            if (data.singerName == null)
                                data.singerName = map.get("singername");

                            data.kp = map.get("kp");

                            data.songUsrId = map.get("songusrid");

                            // Example: "i"="7" gives 7, while a missing or non-numeric value gives
                            // -1.
                            try {
                                data.songIndex = Integer.valueOf(map.get("i"));
                            } catch (NullPointerException npe) {
                                // 字段缺失或格式错误时返回-1
                                data.songIndex = -1;
                            } catch (NumberFormatException nfe) {
                                data.songIndex = -1;
                            }

                            // Records whose kp is "13" or "14" are marked as not present and also
                            // get a download progress. All other records are marked present.
                            if ("13".equals(data.kp) || "14".equals(data.kp)) {
                                data.isExist = false;

                                // Stays -2 when "sch" is missing or not a number, because
                                // Integer.valueOf throws NumberFormatException in both cases.
                                int downloadProgress = -2;
                                try {
                                    downloadProgress = Integer.valueOf(map.get("sch"));
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                }

                                data.downloadProgress = downloadProgress;

                            } else {
                                data.isExist = true;
                            }

                            result.mSongInfoList.add(data);

                        }
                    }

                }
                // The param taken from the reply's mUserInfo, not a stored one, tells which
                // request this result answers.
                notifyFinish(param, result);
            }
        }

    };

    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);

        // 请求
        StbSongOperationParam tmpParam = (StbSongOperationParam) operationData.param;
        RequestParam requestParam = new RequestParam();
        // Set so the listener can tie the reply back to this request.
        requestParam.mUserInfo = tmpParam;
        // Copied so the listener can compare it with the reply's mExObject.
        requestParam.exMsg = tmpParam.exMsg;
        requestParam.mMsgID = mCmdId_Unsung;
        requestParam.mStbRecordsMap.put("timestamp", tmpParam.timeStamp);
        requestParam.mStbRecordsMap.put("type", tmpParam.dataType);
        requestParam.mStbRecordsMap.put("startpos", String.valueOf(tmpParam.startPos));
        // startPos and requestNum are sent as decimal strings.
        requestParam.mStbRecordsMap.put("num", String.valueOf(tmpParam.requestNum));

        DataProxy.getInstance().requestData(requestParam);
    }


    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId_Unsung);
    }

    @Override
    protected void onStopLastOperation() {
        // Unregistered before the base cleanup, in the reverse order of onStartFirstOperation.
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }

}
