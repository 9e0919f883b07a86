/*
 * Fetches song lists from the server for one of three request IDs (D300, D544, D554) and turns the
 * reply into a CommonSongOperationResult. onStart picks a path from mIsSync. The async path sends
 * the request through DataProxy, and the reply comes back later through the shared m_dataListener.
 * The sync path gets the reply packet straight from requestDataSync and finishes in the same call.
 * The listener is added when the first operation starts and removed when the last one stops, so
 * async replies are only seen between those two calls.
 */
package com.cynonex.common.utils.Operation.SongOperation.CommonSong.online;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.CommonSongOperation;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.CommonSongOperationParam;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.CommonSongOperationResult;

/**
 * 通用歌曲列表操作类（在线，向服务器请求）
 * **/
public class CommonSongOnlineOperation extends CommonSongOperation {
    /**
     * Message IDs sent as mMsgID and matched against mMsgID on replies; both paths and the
     * listener use the same three values.
     */
    private static final String mCmdId_D544 = "D544";
    private static final String mCmdId_D554 = "D554";
    private static final String mCmdId_D300 = "D300";

    /**
     * A single listener is shared by every async operation of this class. Each reply is routed
     * back to its operation through the param stored in mUserInfo when the request was built.
     */
    private IDataListener m_dataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // Events for other message IDs, or with a null packet, are ignored, so other requests
            // on the same DataProxy do not finish this operation.
            if (recvInfo != null && (recvInfo.mMsgID.equals(mCmdId_D300) || recvInfo.mMsgID.equals(mCmdId_D544)
                    || recvInfo.mMsgID.equals(mCmdId_D554))) {
                // This is the param that onStartAsync stored in requestParam.mUserInfo. Without it
                // the reply cannot be tied to an operation, so nothing is reported.
                EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
                if (param != null) {
                    CommonSongOperationResult result = (CommonSongOperationResult) onCreateResult();
                    result.mExMsg = recvInfo.mExObject;
                    // On this path the error code is the event code nEvent, not the packet's own
                    // mErrorCode, which the sync path uses.
                    result.mErrorCode = nEvent;
                    result.mErrorMsg = recvInfo.mErrorMsg;

                    // Any nonzero event is a failure. Only the error fields and mExMsg are filled,
                    // so the list and counts keep whatever onCreateResult gave them.
                    if (nEvent != 0) {
                        result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
                    } else {
                        result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;

                        // The total is read from the "totalnum" records attribute first, with
                        // "total" as the fallback. For example, a reply with only total="120"
                        // gives mTotalNum 120.
                        String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                        if (tmpStr == null) {
                            tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
                        }
                        if (tmpStr != null && tmpStr.length() > 0) {
                            // Integer.valueOf throws NumberFormatException for a non-numeric
                            // attribute; nothing here catches it.
                            result.mTotalNum = Integer.valueOf(tmpStr);
                        }

                        tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("startpos");
                        if (tmpStr != null && tmpStr.length() > 0) {
                            result.mStartPos = Integer.valueOf(tmpStr);
                        }

                        tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("downable");
                        // Only the exact value "1" turns downloads on; any other value, or no
                        // attribute, leaves the flag as onCreateResult set it.
                        if (tmpStr != null && tmpStr.length() > 0 && tmpStr.equals("1")) {
                            result.mDownloadEnable = true;
                        }

                        // Copied as-is, so it is null when the attribute is missing.
                        result.mTimeStamp = recvInfo.mXmlInfo.getRecordsAttribute("timestamp");

                        result.mResultList = recvInfo.mXmlInfo.getRecordList();

                    }

                    notifyFinish(param, result);

                }
            }

        }
    };

    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);

        CommonSongOperationParam tmpParam = (CommonSongOperationParam) param;
        // mIsSync chooses whether the result is delivered later by the listener (async) or before
        // onStart returns (sync).
        if (tmpParam.mIsSync) {
            onStartSync(param, observer, isDuplicatedOperation);
        } else {
            onStartAsync(param, observer, isDuplicatedOperation);
        }
    }

    private void onStartAsync(EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {

        CommonSongOperationParam tmpParam = (CommonSongOperationParam) param;
        RequestParam requestParam = new RequestParam();
        // Stored so the listener can match the reply to this operation; the listener drops any
        // reply whose mUserInfo is null.
        requestParam.mUserInfo = param;
        requestParam.exMsg = tmpParam.mExMsg;

        // Each type sends its own set of keys. D300 filters by song, singer, language and song
        // type. D554 filters by company and type. D544 adds singer and search key to the D554
        // keys.
        switch (tmpParam.mType) {
            case SongRequestType_D300:
                requestParam.mMsgID = mCmdId_D300;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("songid", tmpParam.mRequestParam.songId);
                    requestParam.mRequestMap.put("songname", tmpParam.mRequestParam.songName);
                    requestParam.mRequestMap.put("songpy", tmpParam.mRequestParam.songPY);
                    requestParam.mRequestMap.put("songsterid", tmpParam.mRequestParam.singerId);
                    requestParam.mRequestMap.put("languagetypeid", tmpParam.mRequestParam.langId);
                    requestParam.mRequestMap.put("songtypeid", tmpParam.mRequestParam.typeId);
                }
                break;
            case SongRequestType_D554:
                requestParam.mMsgID = mCmdId_D554;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("typeid", tmpParam.mRequestParam.typeId);
                    requestParam.mRequestMap.put("typecode", tmpParam.mRequestParam.typeCode);
                }
                break;
            case SongRequestType_D544:
                requestParam.mMsgID = mCmdId_D544;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("songsterid", tmpParam.mRequestParam.singerId);
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("searchkey", tmpParam.mRequestParam.searchKey);
                    requestParam.mRequestMap.put("typeid", tmpParam.mRequestParam.typeId);
                    requestParam.mRequestMap.put("typecode", tmpParam.mRequestParam.typeCode);
                }
                break;
            // An unlisted type leaves mMsgID unset. The paging keys are still added and the
            // request is still sent, but the listener only reacts to the three known IDs.
            default:
                break;
        }

        if (tmpParam.mRequestParam != null) {
            // The server position is one-based while startPos is zero-based, so startPos 0 is sent
            // as "1" and startPos 20 as "21".
            requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.mRequestParam.startPos + 1));
            requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.mRequestParam.requestNum));
        }

        // Returns without a result; the operation finishes only when m_dataListener receives the
        // matching reply.
        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     * Builds the same request as onStartAsync, then blocks on requestDataSync and reports the
     * outcome in the same call. The thread that calls onStart waits for the reply.
     */
    private void onStartSync(EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {
        CommonSongOperationParam tmpParam = (CommonSongOperationParam) param;
        RequestParam requestParam = new RequestParam();
        requestParam.mUserInfo = param;
        requestParam.exMsg = tmpParam.mExMsg;

        switch (tmpParam.mType) {
            case SongRequestType_D300:
                requestParam.mMsgID = mCmdId_D300;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("songid", tmpParam.mRequestParam.songId);
                    requestParam.mRequestMap.put("songname", tmpParam.mRequestParam.songName);
                    requestParam.mRequestMap.put("songpy", tmpParam.mRequestParam.songPY);
                    requestParam.mRequestMap.put("songsterid", tmpParam.mRequestParam.singerId);
                    requestParam.mRequestMap.put("languagetypeid", tmpParam.mRequestParam.langId);
                    requestParam.mRequestMap.put("songtypeid", tmpParam.mRequestParam.typeId);
                }
                break;
            case SongRequestType_D554:
                requestParam.mMsgID = mCmdId_D554;
                if (tmpParam.mRequestParam != null) {
                    // As in the async path, D554 here sends typecode, and D544 below sends
                    // songsterid and typecode.
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("typeid", tmpParam.mRequestParam.typeId);
                    requestParam.mRequestMap.put("typecode", tmpParam.mRequestParam.typeCode);
                }
                break;
            case SongRequestType_D544:
                requestParam.mMsgID = mCmdId_D544;
                if (tmpParam.mRequestParam != null) {
                    requestParam.mRequestMap.put("songsterid", tmpParam.mRequestParam.singerId);
                    requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
                    requestParam.mRequestMap.put("searchkey", tmpParam.mRequestParam.searchKey);
                    requestParam.mRequestMap.put("typeid", tmpParam.mRequestParam.typeId);
                    requestParam.mRequestMap.put("typecode", tmpParam.mRequestParam.typeCode);
                }
                break;
            default:
                break;
        }

        if (tmpParam.mRequestParam != null) {
            requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.mRequestParam.startPos + 1));
            requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.mRequestParam.requestNum));
        }

        // The reply comes back directly, so this path does not depend on m_dataListener.
        ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(requestParam);

        CommonSongOperationResult result = (CommonSongOperationResult) onCreateResult();

        // Success needs a non-null packet with mErrorCode 0; attribute parsing then follows the
        // same rules as the listener.
        if (recvInfo != null && recvInfo.mErrorCode == 0) {
            result.mExMsg = recvInfo.mExObject;
            result.mErrorCode = recvInfo.mErrorCode;
            result.mErrorMsg = recvInfo.mErrorMsg;

            result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;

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
            if (tmpStr != null && tmpStr.length() > 0 && tmpStr.equals("1")) {
                result.mDownloadEnable = true;
            }

            result.mTimeStamp = recvInfo.mXmlInfo.getRecordsAttribute("timestamp");

            result.mResultList = recvInfo.mXmlInfo.getRecordList();

        } else {
            // A null packet also counts as failure. In that case the error code, message and
            // mExMsg keep the values onCreateResult gave them.
            result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
            if (recvInfo != null) {
                result.mExMsg = recvInfo.mExObject;
                result.mErrorMsg = recvInfo.mErrorMsg;
                result.mErrorCode = recvInfo.mErrorCode;
            }
        }

        // Success and failure are both reported here, once per call.
        notifyFinish(param, result);

    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();

        // Registered after the base class start. Async replies that arrive while no operation is
        // running are not received.
        DataProxy.getInstance().addDataEventListener(m_dataListener);
    }

    @Override
    protected void onStopLastOperation() {
        // Removed before the base class stop, so no reply can reach the listener after the last
        // operation ends.
        DataProxy.getInstance().removeDataEventListener(m_dataListener);

        super.onStopLastOperation();
    }

}
