/*
 * Holds the result kinds a room bind can end with and the callback that receives them.
 */
package com.cynonex.common.net.RoomBind;

/** 绑定房间 */
public class EvRoomBindUtil {

	/** 绑定结果 */
	public enum BindResultType {
		RESULT_SUCCESS, 
		RESULT_FAIL, 
		RESULT_NETWORK_CHECKING,
		RESULT_CANCEL,
		RESULT_
	}
	
	/** 绑定成功/绑定失败的接口 */
	public interface EvRoomBindFinishListener {
		void onBindFinish(BindResultType resultCode, Object oData);
	}

}
