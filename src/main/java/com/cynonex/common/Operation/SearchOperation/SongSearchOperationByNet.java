/*
 * Searches songs through the data service with command D544 and builds a SongSearchOperationResult
 * from the reply. onStart sends the keyword, company code, full-song database flag and a one-based
 * page window. The listener is registered for D544 when the first operation starts and removed
 * after the last stops. It matches replies by message id and param type, parses the records and
 * corrects the total count. On failure it also reports the error to the data center when the
 * full-song database is supported.
 */
package com.cynonex.common.Operation.SearchOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.UserTrack.AppReport;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.FullSongUtils;

import java.util.ArrayList;
import java.util.Map;

public class SongSearchOperationByNet extends SongSearchOperation {
	protected static final String mCmdId = "D544";
	
	/**
	 * Results are not cached automatically, the cache holds up to 20 entries with expire time
	 * 3600, and duplicate tasks are merged.
	 */
	public SongSearchOperationByNet(){
		autoAddToCache = false;
		maxCacheSize = 20;
		cacheExpireTime = 3600;
		duplicateTaskAction = DuplicateTaskAction.ActionMerge;
	}
	
	@Override
	protected void onStart(EvOperationData operationData) {
		super.onStart(operationData);
		
		SongSearchOperationParam searchParam = (SongSearchOperationParam) operationData.param;
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = mCmdId;
		requestParam.mRequestMap.put("searchkey", searchParam.searchKeyword);
		requestParam.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
		requestParam.mUserInfo = operationData.param;
		requestParam.mRequestMap.put("supportfullsongdb", FullSongUtils.getSupportFullSongDbStr());
		// The server counts positions from one, so searchStartIndex 0 is sent as "1" and 20 as
		// "21".
		requestParam.mRequestMap.put("startpos", String.valueOf(searchParam.searchStartIndex + 1));
		requestParam.mRequestMap.put("requestnum", String.valueOf(searchParam.searchMaxSize));
		
		DataProxy.getInstance().requestData(requestParam);
	}
	
	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();
		DataProxy.getInstance().addDataEventListener(_dataProxyListener, mCmdId);
	}

	@Override
	protected void onStopLastOperation() {
		DataProxy.getInstance().removeDataEventListener(_dataProxyListener);
		super.onStopLastOperation();
	}
	
	private IDataListener _dataProxyListener = new IDataListener() {
		
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			// Only replies that carry a non-empty message id matching D544 are handled.
			if(recvInfo != null && !EvStringUtil.isEmpty(recvInfo.mMsgID) && EvStringUtil.isEqual(recvInfo.mMsgID, mCmdId,false)){
				// Replies whose mUserInfo is not a SongSearchOperationParam are dropped without
				// finishing any operation.
				if (recvInfo.mUserInfo != null && recvInfo.mUserInfo instanceof SongSearchOperationParam) {
					SongSearchOperationParam param = (SongSearchOperationParam) recvInfo.mUserInfo;
					SongSearchOperationResult result = (SongSearchOperationResult) createResult();
					result.errMsg = recvInfo.mErrorMsg;
					// errCode comes from the packet, while the success or failure choice uses the
					// event's nErrorCode.
					result.errCode = recvInfo.mErrorCode;
					if (nErrorCode != 0) {
						result.resultType = EvOperationResult.EvOperationResultType.Failed;
						if(FullSongUtils.isSupportFullSongDb()){
							AppReport.ReportData reportData = new AppReport.ReportData();
							reportData.type = "1";
							reportData.process = "手机向数据中心获取歌曲列表";
							reportData.errMsg = result.errMsg;
							AppReport.ReportErrorToDC(reportData);
						}
					} else {
						result.resultType = EvOperationResult.EvOperationResultType.Success;
						result.mDaleizhuUrlHead = recvInfo.mXmlInfo.getBodyAttribute("pkmatchheaderurl");
						// The total is read from "totalnum", falling back to "total"; if both are
						// missing it stays 0 until the correction below.
						String sTotalNum = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
						if(sTotalNum == null){
							sTotalNum = recvInfo.mXmlInfo.getRecordsAttribute("total");
						}
						if(sTotalNum != null){
							result.searchTotalNum = Integer.parseInt(sTotalNum);
						}
						result.searchResult = new ArrayList<SongInfo>();
						ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
						if (tmpList != null && tmpList.size() > 0) {
							for (int i = 0, size = tmpList.size(); i < size; ++i) {
								Map<String, String> map = tmpList.get(i);
								SongInfo data = new SongInfo();
								// Each field is tried under a short key first and then a long one,
								// for example "id" and then "songid".
								data.songId = map.get("id");
								if (data.songId == null) {
									data.songId = map.get("songid");
								}
								data.songName = map.get("s");
								if (data.songName == null) {
									data.songName = map.get("songname");
								}
								// The singer id is always left null because no record key is read
								// for it.
								data.singerId = null;
								data.singerName = map.get("g");
								if (data.singerName == null) {
									data.singerName = map.get("songstername");
								}
								data.pkMatchId = map.get("matchid");
								data.pkText = map.get("pktext");
								String tmpStr = map.get("m");
								// Only the exact value "1" in "m" marks a PK match song.
								if(!EvStringUtil.isEmpty(tmpStr) && tmpStr.equals("1")){
									data.isPKMatchSong = true;
								}
								
								data.kp = map.get("kp");
								data.isExist = FullSongUtils.parseIsExist(map.get("isexist"));
								result.searchResult.add(data);
								
							}
						}
						
						// Raises the total to at least start index plus songs received; with start
						// 20, 15 songs and a reported total of 30, the total becomes 35.
						if(result.searchTotalNum < param.searchStartIndex + result.searchResult.size()){//防止返回的totalNum小于实际已获取的数量
							result.searchTotalNum = param.searchStartIndex + result.searchResult.size();
						}
					}

					// Runs for both success and failure, after the result type is set.
					notifyFinish(param, result);
				}
			}
		}
	};
	
}
