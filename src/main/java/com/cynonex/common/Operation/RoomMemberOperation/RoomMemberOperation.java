/*
 * Fetches a page of member dynamics for a room with command D710 and parses each returned record
 * into a RoomMemberInfo. onStart sends the request and attaches the param as mUserInfo. The
 * listener is added when the first operation starts and removed after the last one stops. It
 * receives every data event, acts only on D710 replies and finishes the operation named by the
 * reply's param. On success, numeric fields fall back to 0 and the medal JSON is read by
 * ParseMedalFromJson.
 */
package com.cynonex.common.Operation.RoomMemberOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomMemberOperation extends EvOperation {
	private static final String TAG = "RoomMemberOperation";
	/**
	 * errorCode takes the listener's event code rather than the packet's code, and exMsg passes
	 * the reply's mExObject through unchanged.
	 */
	public static class RoomMemberResult extends EvOperationResult{
		public int errorCode = 0;
		public String errorMsg = null;
		public Object exMsg = null;
		public ArrayList<RoomMemberInfo> roomMemberInfos = new ArrayList<RoomMemberInfo>();
		
	}
	
	public static class RoomMemberParam extends EvOperationParam{
		public String companyCode = null;//影点code
		public String bindCode = null;//包房虚拟id
		public int startPos = 0;//起始位置
		public int requestNum = 0;//请求数目
	}
	
	/*******************************************************************************/
	

	private static RoomMemberOperation mInstance = null;
	public static RoomMemberOperation getInstance(){
		if(mInstance == null)
		   mInstance = new RoomMemberOperation();
		return mInstance;
	}
	
	@Override
	protected void onStart(EvOperationData operationData) {
		super.onStart(operationData);
		
		RoomMemberParam param = (RoomMemberParam)operationData.param;
		
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "D710";
		requestParam.mRequestMap.put("companycode", param.companyCode);
		requestParam.mRequestMap.put("bindcode", param.bindCode);
		// startPos and requestNum are sent as decimal strings without adjustment, so startPos 0 is
		// sent as "0".
		requestParam.mRequestMap.put("startpos", String.valueOf(param.startPos));
		requestParam.mRequestMap.put("requestnum", String.valueOf(param.requestNum));
		requestParam.mUserInfo = param;
		DataProxy.getInstance().requestData(requestParam);
		
	}

	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();
		// No command id is given here, so this listener receives every data event; the message-id
		// check below filters them.
		DataProxy.getInstance().addDataEventListener(mDataListener);
	}

	@Override
	protected void onStopLastOperation() {
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		super.onStopLastOperation();
		
	}
	
	private IDataListener mDataListener = new IDataListener() {
		
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			EvLog.w(TAG, "nErrorCode:"+nErrorCode);
			if(null == recvInfo)
			{
				EvLog.w(TAG, "recvInfo == null");
				return;
			}
			// Replies for other commands are ignored and do not finish any operation.
			if(recvInfo.mMsgID.equals("D710"))
			{
				EvOperationParam param = (EvOperationParam)recvInfo.mUserInfo;
				if(param != null)
				{
					RoomMemberResult result = (RoomMemberResult)createResult();
					result.exMsg = recvInfo.mExObject;
					result.errorMsg = recvInfo.mErrorMsg;
					result.errorCode = nErrorCode;
					if(nErrorCode != 0)
					{
						result.resultType = EvOperationResult.EvOperationResultType.Failed;
						EvLog.w(TAG, "faile:"+nErrorCode+">errorCode:"+recvInfo.mErrorMsg);
					}
					else
					{
						result.resultType = EvOperationResult.EvOperationResultType.Success;
						// The record list gives one map per member, and the two URL heads are body
						// attributes copied into every RoomMemberInfo.
						ArrayList<Map<String, String>>xmlParam = recvInfo.mXmlInfo.getRecordList();
						String recordurlhead = recvInfo.mXmlInfo.getBodyAttribute("recordurlhead");
						String mavatarurlhead = recvInfo.mXmlInfo.getBodyAttribute("mavatarurlhead");
						int len = xmlParam.size();
						EvLog.w(TAG, "RoomMemberOperation>Success>size:"+len);
						for (int i = 0; i < len; i++) {
							RoomMemberInfo info = new RoomMemberInfo();
							Map<String, String> temp = xmlParam.get(i);
							info.mDynamicId = temp.get("id");// 动态id
							info.mName = temp.get("name");// 用户昵称
							info.mCustomerId = temp.get("customerid");// 用户的customerID
							info.mMavatarId = temp.get("mavatarid");// 用户的头像id
							info.mDynamicContent = temp.get("p");// 动态内容
							// A missing key yields null, and Integer.valueOf throws on null or on
							// non-numeric text; the catch sets 0, so "12" gives 12 while an absent
							// or bad value gives 0.
							try{
								info.mDynamicType = Integer.valueOf(temp.get("s"));// 动态的类型
							}catch(Exception e)
							{
								info.mDynamicType = 0;
							}
							info.mDynamicTime = temp.get("t");// 动态的产生时间
							info.mRecordId = temp.get("recordid");// 语音动态的语音id
							try{
								info.mPicWidth = Integer.valueOf(temp.get("picwidth"));// 图片宽度，图片动态时需要
							}catch(Exception e){
								info.mPicWidth = 0;
							}
							try{
								info.mPicHeight = Integer.valueOf(temp.get("picheight"));// 图片高度，图片动态时需要
							}catch(Exception e){
								info.mPicHeight = 0;
							}
							info.mPicUrl = temp.get("picurl");// 图片缩略图的url，图片动态时需要
							info.mPicUrlBig = temp.get("picurlbig");// 图片原图的url，图片动态时需要
							// The medal field is a JSON string parsed once for each key; if it is
							// absent or unparsable, both names are null but mMadel itself is still
							// set.
							RoomMemberInfo.DynamicMadelInfo madelInfo = new RoomMemberInfo.DynamicMadelInfo();
							String temStr = temp.get("medal");
							madelInfo.mMadelName = ParseMedalFromJson("medalname", temStr);// 成就名称
							madelInfo.mDesc = ParseMedalFromJson("desc", temStr);// 成就描述
							info.mMadel = madelInfo;
							info.mSay = temp.get("say");// 用户的个人签名
							try{
								info.mReviewNum = Integer.valueOf(temp.get("reviewnum"));// 评论数量
							}catch(Exception e){
								info.mReviewNum = 0;
							}
							try{
								info.mPraiseNum = Integer.valueOf(temp.get("praisenum"));// 赞的数量
							}catch(Exception e){
								info.mPraiseNum = 0;
							}
							try{
								info.mShareNum = Integer.valueOf(temp.get("sharenum"));// 分享者的数量
							}catch(Exception e){
								info.mShareNum = 0;
							}
							info.mRecordUrlHead = recordurlhead;// 语音地址头
							info.mMavatarurlhead = mavatarurlhead;// 头像地址头
							
							result.roomMemberInfos.add(info);
						}
						
					}
					EvLog.w(TAG, "MagicBrowOperation>notifyFinish");
					// Called on both success and failure, with the result type already set.
					notifyFinish(param, result);
				}
			}
		}
	};
	
	/**
	 * Returns the string value for key from a JSON object string, or null if the input is null,
	 * fails to parse or lacks the key; for example, {"medalname":"a","desc":"b"} with "desc" gives
	 * "b".
	 */
	private String ParseMedalFromJson(String key,String SrcStr)
	{
		if(SrcStr == null || SrcStr == "")
			return null;
		JSONObject jo = null;
		
		try {
			 jo = new JSONObject(SrcStr);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		// The loop looks for an exact key match before reading it; if getString throws, the loop
		// goes on and the method ends with null.
		Iterator<?> iter = jo.keys();
		
		while(iter.hasNext()){
			String temp = (String)iter.next();
			if(temp.equals(key)){
				try {
					return jo.getString(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	
}
