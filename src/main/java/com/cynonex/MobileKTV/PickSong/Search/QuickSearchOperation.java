/*
 * Runs keyword searches as D316 requests and turns the replies into QuickSearchResultData lists.
 * The single instance registers its D316 listener with DataProxy when the first operation starts
 * and removes it when the last one stops. onStart sends the request with the caller's param
 * attached as user info, and the listener reads that param back to pass it to notifyFinish with
 * the parsed result.
 */
package com.cynonex.MobileKTV.PickSong.Search;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.FullSongUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuickSearchOperation extends EvOperation {
    static public final int SEARCH_TYPE_SONG = 0;
    static public final int SEARCH_TYPE_SINGER = 1;
    static public final int SEARCH_TYPE_ALL = 2;

    public static class QuickSearchResultData {
		public String sId = null;
		/**
		 * Defaults to SEARCH_TYPE_ALL, which is also the value a record with an unreadable
		 * datatype gets.
		 */
		public int type = SEARCH_TYPE_ALL;
		public String name = null;
        public String singerHeadUrl = null;
	}

	// 请求参数
	public static class QuickSearchOperationParam extends EvOperation.EvOperationParam {
		public int type = SEARCH_TYPE_ALL;
		public String sKeyword = null;
		public String sCompanyCode = null;
		public int startpos = 0;
		/**
		 * Sent as it is, so the default -1 goes out as the string "-1".
		 */
		public int requestnum = -1;
	}

	// 请求结果
	public static class QuickSearchOperationResult extends EvOperation.EvOperationResult {
		public final List<QuickSearchResultData> results = new ArrayList<QuickSearchResultData>();
	}

	// 对外使用的操作对象唯一实例
	private static QuickSearchOperation mInstance = null;

	// 获取唯一实例
	public static QuickSearchOperation instance() {
		// Created on the first call and reused after that.
		if (mInstance == null) {
			mInstance = new QuickSearchOperation();
		}
		return mInstance;
	}

	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();
		DataProxy.getInstance().addDataEventListener(mDataListener, "D316");
	}

	@Override
	protected void onStopLastOperation() {
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		super.onStopLastOperation();
	}

	@Override
	protected void onStart(EvOperationData operationData) {
		super.onStart(operationData);
		QuickSearchOperationParam param = (QuickSearchOperationParam) operationData.param;

		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "D316";
		requestParam.mRequestMap.put("type", String.valueOf(param.type));
		requestParam.mRequestMap.put("keywords", param.sKeyword);
		requestParam.mRequestMap.put("companycode", param.sCompanyCode);
		requestParam.mRequestMap.put("startpos", String.valueOf(param.startpos));
		requestParam.mRequestMap.put("requestnum", String.valueOf(param.requestnum));
		requestParam.mRequestMap.put("supportfullsongdb", FullSongUtils.getSupportFullSongDbStr());
		// The param travels with the request so the reply can be tied back to the operation that
		// started it in notifyFinish.
		requestParam.mUserInfo = param;
		DataProxy.getInstance().requestData(requestParam);
	}

	private IDataListener mDataListener = new IDataListener() {
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			// Replies with any message id other than D316 are ignored.
			if (recvInfo.mMsgID.compareTo("D316") == 0) {
				QuickSearchOperationResult result = (QuickSearchOperationResult) createResult();

				// Any nonzero error code marks the result Failed and leaves results empty.
				if (nErrorCode != 0) {
					result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
				} else {
					result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
					ArrayList<Map<String, String>> records = recvInfo.mXmlInfo.getRecordList();
                    // The picture URL head is an attribute of the records element, shared by every
                    // record in the reply.
                    final String picUrlHead =  recvInfo.mXmlInfo.getRecordsAttribute("picurlhead");
					// 下发记录
					for (int i = 0; i < records.size(); i++) {
						QuickSearchResultData data = new QuickSearchResultData();
						// The entry is added before its fields are filled; the list holds the same
						// object, so the later assignments still show up in it.
						result.results.add(data);
                        //id可能是歌曲的id，也可能是歌手的id
						data.sId = records.get(i).get("id");
						// parseInt throws NumberFormatException when datatype is missing or not
						// numeric; the type then keeps its default.
						try {
							data.type = Integer.parseInt(records.get(i).get("datatype"));
						} catch (NumberFormatException e) {
							data.type = SEARCH_TYPE_ALL;
						}
						data.name = records.get(i).get("name");
                        // Builds the singer picture URL from the shared head and the record's fid;
                        // for example, head "h" and fid "42" give "h?fileid=42".
                        data.singerHeadUrl = picUrlHead + "?fileid=" + records.get(i).get("fid");
					}
				}

				notifyFinish((EvOperationParam) recvInfo.mUserInfo, result);
			}
		}
	};

}
