/*
 * Fetches song lists and category data from the server for six request types, either by blocking
 * on DataProxy.requestDataSync or by sending through DataProxy.requestData and waiting for the
 * reply in a data listener. onStart picks the path from the param's mIsSync flag. Both paths build
 * a RequestParam from the CommonSongOperationParam. They then turn the reply's XML body and record
 * attributes into a CommonSongOperationResult, with one SongInfo per record, and hand it to
 * notifyFinish. The async path only completes while m_dataListener is registered, which happens in
 * onStartFirstOperation and is undone in onStopLastOperation.
 */
package com.cynonex.common.Operation.SongOperation.CommonSong.online;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperation;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperationParam;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperationResult;
import com.cynonex.common.UserTrack.AppReport;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.FullSongUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Online variant of CommonSongOperation. Each request type maps to one of the six command ids
 * below, and the same ids are used to recognise replies in m_dataListener. A new type therefore
 * needs a constant, a case in both request builders and an entry in the listener's id check.
 */
public class CommonSongOnlineOperation extends CommonSongOperation {

    // 点唱检索
    private final static String mCmdId_D300 = "D300";
    // 特色主题
    private final static String mCmdId_D332 = "D332";
    // 今日推荐
    private final static String mCmdId_D336 = "D336";
    // 根据分类获取歌曲
    private final static String mCmdId_D544 = "D544";
    // 获取分类信息
    private final static String mCmdId_D554 = "D554";
    // PK搜索
    private final static String mCmdId_D702 = "D702";

    public CommonSongOnlineOperation() {
        // Cache limits for the superclass: at most 20 entries, and a lifetime of 24*60*60 = 86400
        // units, whose meaning and enforcement belong to CommonSongOperation.
        maxCacheSize = 20;
        cacheExpireTime = 24 * 60 * 60;
    }

    @Override
    protected void onStart(EvOperation.EvOperationData operationData) {
        super.onStart(operationData);
        // The param must be a CommonSongOperationParam, or the cast throws ClassCastException.
        // With mIsSync true, this call blocks until the reply is parsed and notifyFinish has run;
        // with false, it returns after handing the request to DataProxy.
        CommonSongOperationParam tmpParam = (CommonSongOperationParam) operationData.param;
        if (tmpParam.mIsSync == true) {
            onStartSync(operationData.param, operationData.observer);
        } else {
            onStartAsync(operationData.param, operationData.observer);
        }
    }

    @Override
    protected void onStop(EvOperation.EvOperationData operationData) {
        super.onStop(operationData);
        EvLog.i("CommonSongOnlineOperation, here");
        CommonSongOperationParam param = (CommonSongOperationParam) operationData.param;
        CommonSongOperationResult result = (CommonSongOperationResult) operationData.result;

        // Only successful results are cached, so a failed or missing result leaves nothing for a
        // later cache lookup. mUsingCacheEnable is a separate switch from the request-level
        // enableCacheData used when building the RequestParam.
        if (param.mUsingCacheEnable == true && result != null
                && result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
            // 成功时加入缓存
            addCache(param, result);
        }
    }

    /**
     * Builds the request and sends it without waiting. The observer is not used here, because the
     * reply arrives in m_dataListener, which finds the operation again through the param stored in
     * mUserInfo.
     */
    private void onStartAsync(EvOperation.EvOperationParam param, EvOperation.EvOperationObserver observer) {
        CommonSongOperationParam tmpParam = (CommonSongOperationParam) param;
        RequestParam requestParam;
        // With enableCacheData set, the request is created by createWithCache using the caller's
        // cacheDuration. A null mRequestParam gives a plain RequestParam.
        if (tmpParam.mRequestParam != null && tmpParam.mRequestParam.enableCacheData == true) {
            requestParam = RequestParam.createWithCache(tmpParam.mRequestParam.cacheDuration);
        } else {
            requestParam = new RequestParam();
        }
        // mUserInfo carries the operation's param with the request. m_dataListener reads it back
        // from the reply packet to decide which operation to finish, so it must stay the
        // CommonSongOperationParam itself.
        requestParam.mUserInfo = param;
        requestParam.exMsg = tmpParam.mExMsg;
        // 请求中带上是否支持资源库新方案
        requestParam.mRequestMap.put("supportfullsongdb",
                FullSongUtils.getSupportFullSongDbStr());

        // Each request type sets its own command id and fields. Unknown types send no command id.
        // The sync builder sends the same fields for each type.
        switch (tmpParam.mType) {
            // Song search. All six fields are put whenever mRequestParam exists, including fields
            // whose value is null; how null values are sent is decided by RequestParam and
            // DataProxy.
            case SongRequestType_D300: {
                requestParam.mMsgID = mCmdId_D300;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("songid", tmpParam.mRequestParam.songId);
                    requestParam.mRequestMap.put("songname", tmpParam.mRequestParam.songName);
                    requestParam.mRequestMap.put("songpy", tmpParam.mRequestParam.songPY);
                    requestParam.mRequestMap.put("songsterid", tmpParam.mRequestParam.singerId);
                    requestParam.mRequestMap.put("languagetypeid", tmpParam.mRequestParam.langId);
                    requestParam.mRequestMap.put("songtypeid", tmpParam.mRequestParam.typeId);
                }
            }
            break;
            case SongRequestType_D332: {
                requestParam.mMsgID = mCmdId_D332;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("tid", tmpParam.mRequestParam.tid);
                }
            }
            break;
            case SongRequestType_D336: {
                requestParam.mMsgID = mCmdId_D336;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("topicid", tmpParam.mRequestParam.topicId);
                    requestParam.mRequestMap.put("groupid", tmpParam.mRequestParam.groupId);

                }
            }
            break;

            // D554 and D544 share companycode, typeid and typecode. D544 also sends songsterid and
            // searchkey.
            case SongRequestType_D554: {
                requestParam.mMsgID = mCmdId_D554;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("typeid", tmpParam.mRequestParam.typeId);
                    requestParam.mRequestMap.put("typecode", tmpParam.mRequestParam.typeCode);

                }
            }
            break;

            case SongRequestType_D544: {
                requestParam.mMsgID = mCmdId_D544;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("songsterid", tmpParam.mRequestParam.singerId);
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("searchkey", tmpParam.mRequestParam.searchKey);
                    requestParam.mRequestMap.put("typeid", tmpParam.mRequestParam.typeId);
                    requestParam.mRequestMap.put("typecode", tmpParam.mRequestParam.typeCode);

                }
            }
            break;

            // PK search sends the match id together with the search key. Replies carry matchid and
            // pktext per record, which are read into SongInfo by both reply parsers.
            case SongRequestType_D702: {
                requestParam.mMsgID = mCmdId_D702;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("matchid", tmpParam.mRequestParam.matchId);
                    requestParam.mRequestMap.put("searchkey", tmpParam.mRequestParam.searchKey);
                }
            }
            break;

            default: {

            }
            break;
        }
        // Paging is added for every type, unknown ones included. startPos is sent plus one, so
        // startPos 0 with requestNum 20 sends startpos=1 and requestnum=20. With a null
        // mRequestParam, no paging fields are sent at all.
        if (tmpParam.mRequestParam != null) {
            requestParam.mRequestMap.put("startpos",
                    String.valueOf(tmpParam.mRequestParam.startPos + 1));
            requestParam.mRequestMap.put("requestnum",
                    String.valueOf(tmpParam.mRequestParam.requestNum));
        }

        // Returns right away. Completion comes only through m_dataListener, which must already be
        // registered by onStartFirstOperation; otherwise the reply is never turned into a result.
        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     * Sends the same request as onStartAsync, but blocks on requestDataSync and parses the reply
     * on the calling thread, finishing the operation before returning. The observer is not used
     * here either.
     */
    private void onStartSync(EvOperation.EvOperationParam param, EvOperation.EvOperationObserver observer) {
        CommonSongOperationParam tmpParam = (CommonSongOperationParam) param;
        RequestParam requestParam;
        if (tmpParam.mRequestParam != null && tmpParam.mRequestParam.enableCacheData == true) {
            requestParam = RequestParam.createWithCache(tmpParam.mRequestParam.cacheDuration);
        } else {
            requestParam = new RequestParam();
        }
        requestParam.mUserInfo = param;
        requestParam.exMsg = tmpParam.mExMsg;
        // 请求中带上是否支持资源库新方案
        requestParam.mRequestMap.put("supportfullsongdb",
                FullSongUtils.getSupportFullSongDbStr());

        switch (tmpParam.mType) {
            case SongRequestType_D300: {
                requestParam.mMsgID = mCmdId_D300;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("songid", tmpParam.mRequestParam.songId);
                    requestParam.mRequestMap.put("songname", tmpParam.mRequestParam.songName);
                    requestParam.mRequestMap.put("songpy", tmpParam.mRequestParam.songPY);
                    requestParam.mRequestMap.put("songsterid", tmpParam.mRequestParam.singerId);
                    requestParam.mRequestMap.put("languagetypeid", tmpParam.mRequestParam.langId);
                    requestParam.mRequestMap.put("songtypeid", tmpParam.mRequestParam.typeId);
                }
            }
            break;
            case SongRequestType_D332: {
                requestParam.mMsgID = mCmdId_D332;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("tid", tmpParam.mRequestParam.tid);
                }
            }
            break;
            case SongRequestType_D336: {
                requestParam.mMsgID = mCmdId_D336;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("topicid", tmpParam.mRequestParam.topicId);
                    requestParam.mRequestMap.put("groupid", tmpParam.mRequestParam.groupId);

                }
            }
            break;

            case SongRequestType_D554: {
                requestParam.mMsgID = mCmdId_D554;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("typeid", tmpParam.mRequestParam.typeId);
                    requestParam.mRequestMap.put("typecode", tmpParam.mRequestParam.typeCode);

                }
            }
            break;

            case SongRequestType_D544: {
                requestParam.mMsgID = mCmdId_D544;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("songsterid", tmpParam.mRequestParam.singerId);
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("searchkey", tmpParam.mRequestParam.searchKey);
                    requestParam.mRequestMap.put("typeid", tmpParam.mRequestParam.typeId);
                    requestParam.mRequestMap.put("typecode", tmpParam.mRequestParam.typeCode);

                }
            }
            break;
            case SongRequestType_D702: {
                requestParam.mMsgID = mCmdId_D702;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("matchid", tmpParam.mRequestParam.matchId);
                    requestParam.mRequestMap.put("searchkey", tmpParam.mRequestParam.searchKey);
                }
            }
            break;
            default: {

            }
            break;
        }
        if (tmpParam.mRequestParam != null) {
            requestParam.mRequestMap.put("startpos",
                    String.valueOf(tmpParam.mRequestParam.startPos + 1));
            requestParam.mRequestMap.put("requestnum",
                    String.valueOf(tmpParam.mRequestParam.requestNum));
        }

        // A null packet and a non-zero mErrorCode both lead to the failure branch; only mErrorCode
        // == 0 leads to parsing.
        ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(requestParam);

        CommonSongOperationResult result = (CommonSongOperationResult) createResult();

        if (recvInfo != null && recvInfo.mErrorCode == 0) {
            result.mExMsg = recvInfo.mExObject;
            result.mErrorCode = recvInfo.mErrorCode;
            result.mErrorMsg = recvInfo.mErrorMsg;
            result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
            // Header values such as the picture URL head, the PK match header URL and the picture
            // id come from the body attributes and stay null when the attribute is absent.
            result.mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
            result.mPKMatchUrlHead = recvInfo.mXmlInfo.getBodyAttribute("pkmatchheaderurl");
            result.mPicId = recvInfo.mXmlInfo.getBodyAttribute("picid");

            // The total is read from totalnum and, when that attribute is missing, from total. For
            // example, records with total="35" and no totalnum give mTotalNum 35, while an empty
            // string leaves mTotalNum unchanged. A non-numeric value makes Integer.valueOf throw
            // NumberFormatException, which nothing here catches.
            String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
            if (tmpStr == null) {
                tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
            }
            if (tmpStr != null && tmpStr.length() > 0) {
                result.mTotalNum = Integer.valueOf(tmpStr);
            }
            // startpos is stored as the server returns it, with no minus one to undo the plus one
            // added to the request.
            tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("startpos");
            if (tmpStr != null && tmpStr.length() > 0) {
                result.mStartPos = Integer.valueOf(tmpStr);
            }
            // Only the exact string "1" sets mDownloadEnable. "0", "true" or a missing attribute
            // leave it at its initial value.
            tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("downable");
            if (tmpStr != null && tmpStr.length() > 0) {
                if (tmpStr.equals("1")) {
                    result.mDownloadEnable = true;
                }
            }

            result.mTimeStamp = recvInfo.mXmlInfo.getRecordsAttribute("timestamp");

            // mSongInfos is set to a new list before the loop, so a successful reply without
            // records gives an empty list rather than null.
            ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
            result.mSongInfos = new ArrayList<SongInfo>();
            if (tmpList != null && tmpList.size() > 0) {
                for (int i = 0; i < tmpList.size(); ++i) {
                    Map<String, String> map = tmpList.get(i);
                    SongInfo data = new SongInfo();
                    // Each record may use short or long attribute names: id or songid, s or
                    // songname, g or songstername. The short name wins when both are present.
                    data.songId = map.get("id");
                    if (data.songId == null) {
                        data.songId = map.get("songid");
                    }
                    data.songName = map.get("s");
                    if (data.songName == null) {
                        data.songName = map.get("songname");
                    }

                    // singerId is always cleared here, even though the D300 and D544 requests send
                    // songsterid.
                    data.singerId = null;
                    data.singerName = map.get("g");
                    if (data.singerName == null) {
                        data.singerName = map.get("songstername");
                    }
                    data.pkMatchId = map.get("matchid");
                    data.pkText = map.get("pktext");
                    String tmpStr1 = map.get("m");
                    // isPKMatchSong becomes true only when attribute m is exactly "1"; in every
                    // other case the SongInfo default is kept.
                    if (!EvStringUtil.isEmpty(tmpStr1) && tmpStr1.equals("1")) {
                        data.isPKMatchSong = true;
                    }

                    data.kp = map.get("kp");

                    // isexist is passed to FullSongUtils.parseIsExist as it is, and is null when
                    // the record lacks it.
                    data.isExist = FullSongUtils.parseIsExist(map.get("isexist"));
                    result.mSongInfos.add(data);
                }
            }
        } else {
            // On failure no song list is built, so mSongInfos keeps whatever createResult gave it.
            // The packet's message and code are copied only when a packet came back at all.
            result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
            if (recvInfo != null) {
                result.mExMsg = recvInfo.mExObject;
                result.mErrorMsg = recvInfo.mErrorMsg;
                result.mErrorCode = recvInfo.mErrorCode;
                // 资源库新服务方案 手机向DC获取歌曲列表
                if (recvInfo.mMsgID.equals(mCmdId_D544) && FullSongUtils.isSupportFullSongDb()) {
                    // A failed D544 request is reported through AppReport.ReportErrorToDC only
                    // when FullSongUtils.isSupportFullSongDb() is true. The report uses type "1",
                    // a fixed process description and the server's error message.
                    AppReport.ReportData reportData = new AppReport.ReportData();
                    reportData.type = "1";
                    reportData.process = "手机向数据中心获取歌曲列表";
                    reportData.errMsg = result.mErrorMsg;
                    AppReport.ReportErrorToDC(reportData);
                }
            }
        }

        // Reached on both branches, so each sync start finishes its operation from this method.
        notifyFinish(param, result);

    }

    /**
     * One listener serves all async requests of this class. It ignores packets whose command id is
     * not one of the six constants, or whose mUserInfo is not a CommonSongOperationParam. For
     * every other packet it builds the result and finishes that param's operation.
     */
    private IDataListener m_dataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            if (recvInfo != null) {
                EvLog.i("Commonsongonline", "cmd=" + recvInfo.mMsgID + "," + recvInfo.mUserInfo);
                if (recvInfo.mMsgID.equals(mCmdId_D300) || recvInfo.mMsgID.equals(mCmdId_D332)
                        || recvInfo.mMsgID.equals(mCmdId_D336) || recvInfo.mMsgID.equals(mCmdId_D544)
                        || recvInfo.mMsgID.equals(mCmdId_D554) || recvInfo.mMsgID.equals(mCmdId_D702)) {
                    if (recvInfo.mUserInfo != null
                            && recvInfo.mUserInfo instanceof CommonSongOperationParam) {
                        EvOperation.EvOperationParam param = (EvOperation.EvOperationParam) recvInfo.mUserInfo;
                        if (param != null) {
                            CommonSongOperationResult result = (CommonSongOperationResult) createResult();
                            result.mExMsg = recvInfo.mExObject;
                            // Here the error code is the event code nEvent, not the packet's
                            // mErrorCode used by onStartSync. Any non-zero nEvent marks the result
                            // as failed.
                            result.mErrorCode = nEvent;
                            result.mErrorMsg = recvInfo.mErrorMsg;
                            if (nEvent != 0) {
                                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
                                // 资源库新服务方案 手机向DC获取歌曲列表
                                if (recvInfo.mMsgID.equals(mCmdId_D544)
                                        && FullSongUtils.isSupportFullSongDb()) {
                                    // Same D544 failure report as the sync path, under the same
                                    // isSupportFullSongDb condition.
                                    AppReport.ReportData reportData = new AppReport.ReportData();
                                    reportData.type = "1";
                                    reportData.process = "手机向数据中心获取歌曲列表";
                                    reportData.errMsg = result.mErrorMsg;
                                    AppReport.ReportErrorToDC(reportData);
                                }
                            } else {
                                result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                                // From here on, parsing mirrors onStartSync field by field. A
                                // change to reply handling has to be made in both places, or sync
                                // and async callers get differently filled results.
                                result.mPKMatchUrlHead = recvInfo.mXmlInfo
                                        .getBodyAttribute("pkmatchheaderurl");
                                result.mPicUrlHead = recvInfo.mXmlInfo
                                        .getBodyAttribute("picurlhead");
                                result.mPicId = recvInfo.mXmlInfo.getBodyAttribute("picid");

                                String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                                if (tmpStr == null) {
                                    tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
                                }
                                if (tmpStr != null && tmpStr.length() > 0) {
                                    result.mTotalNum = Integer.valueOf(tmpStr);
                                }
                                tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("startpos");
                                if (tmpStr != null && tmpStr.length() > 0) {
                                    result.mStartPos = Integer.valueOf(tmpStr);
                                }
                                tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("downable");
                                if (tmpStr != null && tmpStr.length() > 0) {
                                    if (tmpStr.equals("1")) {
                                        result.mDownloadEnable = true;
                                    }
                                }

                                result.mTimeStamp = recvInfo.mXmlInfo
                                        .getRecordsAttribute("timestamp");

                                ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo
                                        .getRecordList();
                                // An empty list, not null, when the reply holds no records,
                                // matching the sync path.
                                result.mSongInfos = new ArrayList<SongInfo>();
                                if (tmpList != null && tmpList.size() > 0) {
                                    for (int i = 0; i < tmpList.size(); ++i) {
                                        Map<String, String> map = tmpList.get(i);
                                        SongInfo data = new SongInfo();
                                        data.songId = map.get("id");
                                        if (data.songId == null) {
                                            data.songId = map.get("songid");
                                        }
                                        data.songName = map.get("s");
                                        if (data.songName == null) {
                                            data.songName = map.get("songname");
                                        }

                                        data.singerId = null;
                                        data.singerName = map.get("g");
                                        if (data.singerName == null) {
                                            data.singerName = map.get("songstername");
                                        }
                                        data.pkMatchId = map.get("matchid");
                                        data.pkText = map.get("pktext");
                                        String tmpStr1 = map.get("m");
                                        if (!EvStringUtil.isEmpty(tmpStr1)
                                                && tmpStr1.equals("1")) {
                                            data.isPKMatchSong = true;
                                        }

                                        data.kp = map.get("kp");

                                        data.isExist = FullSongUtils.parseIsExist(map
                                                .get("isexist"));
                                        result.mSongInfos.add(data);
                                    }
                                }
                            }

                            // Called for both outcomes, so a failed reply finishes the operation
                            // with no parsed song list.
                            notifyFinish(param, result);
                        }
                    }

                }

            }
        }

    };

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // Registers m_dataListener with DataProxy when the superclass reports that the first
        // operation is starting. Without it, async replies are never turned into results.
        DataProxy.getInstance().addDataEventListener(m_dataListener);
    }

    @Override
    protected void onStopLastOperation() {
        // The listener is removed before super.onStopLastOperation runs, which reverses the start
        // order, so replies arriving afterwards are no longer routed into this class.
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }

}
