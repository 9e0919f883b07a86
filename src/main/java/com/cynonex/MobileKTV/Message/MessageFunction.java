/*
 * Handles commands sent from page JavaScript through the bridge, choosing the action by the "cmd"
 * field of the params. "getdevicetag" answers the caller's callback with the device tag, "quit"
 * hides the dialog given at construction, and any other command is only logged.
 */
package com.cynonex.MobileKTV.Message;

import android.text.TextUtils;

import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.jsbridge.JavascriptBridge;
import com.cynonex.common.utils.EvAppState;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFunction implements JavascriptBridge.Function {
    private static final String TAG = MessageFunction.class.getSimpleName();
    private static final String CMD_GET_DEVICE_TAG = "getdevicetag";
    private static final String CMD_QUIT = "quit";

    // messagebox for quit command
    private EvDialog mDialog = null;


    public MessageFunction(EvDialog dlg) {
        mDialog = dlg;
    }

    @Override
    public void execute(final JSONObject params, String callbackId, final JavascriptBridge jsb) {
        EvLog.w(TAG, "params = " + params.toString());

        try {
            // A missing "cmd" key throws here, and the catch below prints the trace without
            // sending any result.
            String cmd = params.getString("cmd");
            EvLog.w(TAG, "cmd = " + cmd);

            if (CMD_GET_DEVICE_TAG.equals(cmd)) {
                // handle get device tag request
                handleGetDeviceTag(params, callbackId, jsb);
            } else if (CMD_QUIT.equals(cmd)) {
                // Quit sends no result back to the callback.
                if (mDialog != null) {
                    mDialog.hide();
                }
            } else {
                EvLog.w(TAG, "can not handle cmd: " + cmd);
            }
        } catch (Exception jse) {
            jse.printStackTrace();
        }
    }

    /**
     * Builds a reply such as {"cmd":"getdevicetag","data":{"result":"0","devicetag":"..."}}. A
     * result of "1" with no devicetag means the tag was null or empty.
     */
    private void handleGetDeviceTag(final JSONObject params, final String callbackId, final JavascriptBridge jsb) {
        try {
            JSONObject respObj = new JSONObject();
            respObj.put("cmd", CMD_GET_DEVICE_TAG);

            JSONObject dataObj = new JSONObject();
            String deviceTag = EvAppState.getInstance().getUniqueDeviceTag();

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
        EvLog.w(TAG, "result = " + jsonResult);
        jsb.setResult(callbackId, jsonResult);
    }
}
