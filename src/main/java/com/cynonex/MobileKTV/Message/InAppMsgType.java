/*
 * Base for in-app message types: parsing accepts any data, and load and process do nothing, so
 * each type overrides those it needs. The two notify methods pass this object to the InAppMsg
 * instance, which advances its queue. A type calls msgNotifyOnLoadFinished when its load ends and
 * msgNotifyOnProcessFinished when its display ends.
 */
package com.cynonex.MobileKTV.Message;

import android.content.Context;

import com.cynonex.EvFramework.util.EvPageControllerBase;

import org.json.JSONObject;

//消息类型基类
public class InAppMsgType implements IInAppMsgType {
	public enum InAppMsgState{
		InAppMsgState_idle,        //空闲
		InAppMsgState_onLoad,	   //加载数据中
		InAppMsgState_onProcess,   //显示数据中
	}
	
	protected EvPageControllerBase mCtrl = null;
	
	@Override
	public boolean msgOnParse(Context context, JSONObject jsonObject) {
		return true;
	}

	@Override
	public void msgOnLoad() {
	}

	@Override
	public void msgNotifyOnLoadFinished(boolean loadResult) {
		// Reports to the single InAppMsg; after finishInAppMsg there is none to report to.
		InAppMsg inAppMsg = InAppMsg.getInstance();
		if (inAppMsg != null) {
			inAppMsg.notifyOnLoadFnished(this, loadResult);
		}
	}

	@Override
	public void msgOnProcess() {
	}

	@Override
	public void msgNotifyOnProcessFinished() {
		InAppMsg inAppMsg = InAppMsg.getInstance();
		if (inAppMsg != null) {
			inAppMsg.notifyOnProcessedFinished(this);
		}
	}


	public EvPageControllerBase getmCtrl() {
		return mCtrl;
	}

	public void setmCtrl(EvPageControllerBase mCtrl) {
		this.mCtrl = mCtrl;
	}
}
