/*
 * Handles script-to-Java bridge calls by dispatching on the request's "cmd" field. "getdevicetag"
 * answers with the device tag through the bridge, "quit" finishes the owning page, and any other
 * command is only logged. Replies go back through JavascriptBridge.setResult under the caller's
 * callback id.
 */
package com.cynonex.common.jsbridge;

import android.text.TextUtils;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.common.utils.EvAppState;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFunction implements JavascriptBridge.Function {

	private static final String TAG = BaseFunction.class.getSimpleName();

	private static final String CMD_GET_DEVICE_TAG = "getdevicetag";
	private static final String CMD_QUIT = "quit";
	private EvPage mPage;

	public BaseFunction(EvPage page) {
		mPage = page;
	}

	@Override
	public void execute(JSONObject params, String callbackId, JavascriptBridge jsb) {
		EvLog.v(TAG, "params = " + params.toString());
		try {
			// getString throws when "cmd" is missing, and the catch below swallows it, so such a
			// request gets no reply and has no effect.
			String cmd = params.getString("cmd");
			EvLog.v(TAG, "cmd = " + cmd);
			if (CMD_GET_DEVICE_TAG.equals(cmd)) {
				handleGetDeviceTag(params, callbackId, jsb);
			} else if (CMD_QUIT.equals(cmd)) {
				if (mPage != null) {
					mPage.finish();
				}
			} else {
				EvLog.e(TAG, "can not handle cmd: " + cmd);
			}
		} catch (Exception jse) {
			jse.printStackTrace();
		}
	}

	private void handleGetDeviceTag(JSONObject params, String callbackId, JavascriptBridge jsb) {
		try {
			JSONObject respObj = new JSONObject();
			respObj.put("cmd", CMD_GET_DEVICE_TAG);
			JSONObject dataObj = new JSONObject();
			String deviceTag = EvAppState.getInstance().getUniqueDeviceTag();
			// Result "1" means no tag is available and no devicetag field is sent. Result "0"
			// comes with the tag, giving for example
			// {"cmd":"getdevicetag","data":{"result":"0","devicetag":...}}.
			if (TextUtils.isEmpty(deviceTag)) {
				dataObj.put("result", "1");
			} else {
				dataObj.put("result", "0");
				dataObj.put("devicetag", deviceTag);
			}
			respObj.put("data", dataObj);
			setResult(jsb, callbackId, respObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setResult(JavascriptBridge jsb, String callbackId, JSONObject jsonResult) {
		EvLog.v(TAG, "result = " + jsonResult);
		jsb.setResult(callbackId, jsonResult);
	}
}
