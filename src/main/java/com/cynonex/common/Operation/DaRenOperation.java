/*
 * Requests one page of user entries for a city under message id D846 and turns each returned
 * record into a DaRenInfo. The single instance comes from getInstance, because the constructor is
 * private and there is no setter. onStart builds a cache-aware request from DaRenOperationParam
 * and sends it through DataProxy. The listener, registered between onStartFirstOperation and
 * onStopLastOperation, fills a DaRenOperationResult and hands it to notifyFinish together with the
 * param returned in mUserInfo.
 */
package com.cynonex.common.Operation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DaRenInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DaRenOperation extends EvOperation {
	public static final String MSG_ID = "D846";
	
	
	private static  DaRenOperation sInstance = null;
	
	public static class DaRenOperationResult extends BaseOperationResult {
		public int returnNum;
		public int totalNum;
		public List<DaRenInfo> daRenInfoList;
	}
	
	public static class DaRenOperationParam extends EvOperationParam {
		public String cityId;
		public int requestStartPos;
		public int requestNum;
		/**
		 * Passed to RequestParam.createWithCache; 0 is the value used when the caller sets
		 * nothing.
		 */
		public long cacheTime = 0;
		
		/**
		 * Two params count as the same request when start position, count and city all match;
		 * cacheTime is not compared, so params that differ only in cache lifetime are equal.
		 */
		public boolean paramIsEqual(EvOperationParam anotherParam) {
			if (this == anotherParam) {
				return true;
			}
			
			if (!(anotherParam instanceof  DaRenOperationParam)) {
				return false;
			}
			
			DaRenOperationParam tmpParam = (DaRenOperationParam)anotherParam;
			
			if (this.requestStartPos != tmpParam.requestStartPos || this.requestNum != tmpParam.requestNum ||
					!EvStringUtil.isEqual(this.cityId, tmpParam.cityId, true)) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	public static DaRenOperation getInstance() {
		
		if (sInstance == null) {
			sInstance = new DaRenOperation();
		}
		
		return sInstance;
	}
	
	private DaRenOperation() {};
	
	@Override
	protected void onStart(EvOperationData operationData) {
		super.onStart(operationData);
		DaRenOperationParam oriParam = (DaRenOperationParam)(operationData.param);
		
		RequestParam requestParam = RequestParam.createWithCache(oriParam.cacheTime);
		requestParam.mUserInfo = oriParam;
		requestParam.mMsgID =  MSG_ID;
		requestParam.mRequestMap.put("cityid", oriParam.cityId);
		// Unlike the company list, requestStartPos is sent unchanged, so callers supply the
		// protocol's position directly.
		requestParam.mRequestMap.put("startpos", String.valueOf(oriParam.requestStartPos));
		requestParam.mRequestMap.put("requestnum", String.valueOf(oriParam.requestNum));
		
		DataProxy.getInstance().requestData(requestParam);
	}
	
	
	
	
	private IDataListener mDataListener = new IDataListener() {
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			// Only D846 replies are handled; others fall through with no result.
			if (MSG_ID.equals(recvInfo.mMsgID)) {
				DaRenOperationParam param = (DaRenOperationParam)recvInfo.mUserInfo;
				DaRenOperationResult result = new DaRenOperationResult();
				
				// The listener's code argument, not the packet's own error code, decides success,
				// and the cache flags are copied for both outcomes.
				result.errorCode = nErrorCode;
				result.errorMsg = recvInfo.mErrorMsg;
				result.isCacheResponse = recvInfo.mIsCacheResponse;
				result.cacheUpdateTime = recvInfo.mCacheUpdateTime;
				if (nErrorCode != 0) {
					result.resultType = EvOperationResult.EvOperationResultType.Failed;
					notifyFinish(param, result);
					
				} else {
					result.resultType = EvOperationResult.EvOperationResultType.Success;
					
					String picUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
					
					
					try {
						// Integer.valueOf throws NumberFormatException for a missing or
						// non-numeric attribute; returnNum is parsed first, so a bad total keeps
						// the parsed returnNum and leaves totalNum at 0.
						result.returnNum = Integer.valueOf(recvInfo.mXmlInfo.getRecordsAttribute("return"));
						result.totalNum = Integer.valueOf(recvInfo.mXmlInfo.getRecordsAttribute("total"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					
					// returnNum only sets the initial capacity; the loop adds every returned
					// record whatever that number says.
					result.daRenInfoList = new ArrayList<DaRenInfo>(result.returnNum);
					
					
					for (Map<String, String> daRenInfoMap : recvInfo.mXmlInfo.getRecordList()) {
						DaRenInfo daRenInfo = new DaRenInfo();
						
						daRenInfo.id = daRenInfoMap.get("id");
						String fid = daRenInfoMap.get("fid");
						// The picture address joins the body's picurlhead and the record's fid,
						// e.g. head "H" with fid "42" gives "H?fileid=42".
						daRenInfo.picUrl = picUrlHead + "?fileid=" + fid;
						daRenInfo.nick = daRenInfoMap.get("nick");
						try {
							// A missing or non-numeric sex leaves that field unset, and the record
							// is still added.
							daRenInfo.sex = Integer.valueOf(daRenInfoMap.get("sex"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						daRenInfo.recordId = daRenInfoMap.get("sid");
						daRenInfo.songName = daRenInfoMap.get("sname");
						daRenInfo.location = daRenInfoMap.get("source");
						
						daRenInfo.score = daRenInfoMap.get("score");
						
						
						result.daRenInfoList.add(daRenInfo);
					}
					
					
					notifyFinish(param, result);
				}
				
				
			}
			
		}
	};


	
	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();
		DataProxy.getInstance().addDataEventListener(mDataListener, MSG_ID);
		
	}
	
	@Override
	protected void onStopLastOperation() {
		// Here super runs before unregistering, the reverse of the company-list operation's order.
		super.onStopLastOperation();
		
		DataProxy.getInstance().removeDataEventListener(mDataListener);
	}
	
}
