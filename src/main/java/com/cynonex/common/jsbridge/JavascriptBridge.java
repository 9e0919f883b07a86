/*
 * Two-way message bridge between Java and the script in a WebView. Java-to-script calls are queued
 * as Commands, which the script pulls with getCommands and answers with setResult(serial, json),
 * firing the stored Callback. Script-to-Java calls arrive through require and are posted to a
 * Handler, so the registered Function runs on the thread that built the bridge. The Function
 * answers with setResult(callbackId, json), which is queued as a handleResponseFromJava command
 * for the script's next pull. injectJavascriptBridge loads the script side from a raw resource
 * into the page.
 */
package com.cynonex.common.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptBridge {
    private static final String TAG = JavascriptBridge.class.getSimpleName();
    private static final boolean LOCAL_LOGD = false;

    private static final String API_NAMESPACE = "__JavascriptBridge__";

    private static final String KEY_CALLBACK_ID = "callbackId";
    private static final String KEY_CMD = "cmd";
    private static final String KEY_RESULT = "result";
    private static final String KEY_PARAMS = "params";

    private static final int MSG_HANDLE_JS_CALL = 0;

    private WebView mWebView;
    /**
     * The counter is static, so serials are unique across all bridge instances. The first serial
     * handed out is 1, and 0 marks a released command.
     */
    private static long mSeed = 0;
    private Handler mHandler;
    private String mJavascriptBridgeStr;
    private HashMap<Long, Command> mCommandMap = new HashMap<>();
    /**
     * Holds commands the script has not fetched yet; getCommands swaps in a fresh list on each
     * fetch.
     */
    private ArrayList<Command> mCommandQueue = new ArrayList<>();
    private HashMap<String, Function> mJavaMethodMap = new HashMap<>();

    private static long getSerial() {
        return ++mSeed;
    }

    public interface Function {
        void execute(JSONObject params, String callbackId, JavascriptBridge jsb);
    }

    public interface Callback {
        void onComplate(JSONObject jsonResult, String cmd, JSONObject params);
    }

    class Command {
        long serial;
        String cmd;
        JSONObject params;
        Callback callback;

        public Command() {
            serial = getSerial();
        }

        public Command(String cmd, JSONObject params, Callback callback) {
            this();
            this.cmd = cmd;
            this.params = params;
            this.callback = callback;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                // getCommands joins these per-command objects through the list's toString, so two
                // commands come out as "[{...}, {...}]", which is a JSON array.
                json.put(KEY_CMD, cmd);
                json.put("serial", serial);
                json.put(KEY_PARAMS, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        public void release() {
            serial = 0;
            cmd = null;
            params = null;
            callback = null;
        }
    }

    @SuppressLint("JavascriptInterface")
    public JavascriptBridge(WebView webView) {
        // new Handler() binds to the constructing thread's Looper. The bridge must be built on a
        // thread that has one, and every registered Function later runs on that thread.
        initHandler();

        mWebView = webView;
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Only methods annotated with @JavascriptInterface are exposed to page script, under the
        // window name __JavascriptBridge__.
        mWebView.addJavascriptInterface(new JavascriptInterface(), API_NAMESPACE);
    }

    class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public String getCommands() {
            // The list is replaced before it is serialized, so commands added afterwards go into
            // the new list and are delivered on the next fetch.
            ArrayList<Command> temp = mCommandQueue;
            mCommandQueue = new ArrayList<>();
            String cmds = temp.toString();
            temp.clear();
            return cmds;
        }

        @android.webkit.JavascriptInterface
        public void setResult(long serial, String jsonResult) {
            // The entry is removed before anything else, so each serial is answered at most once.
            // Unknown serials are ignored, including those of handleResponseFromJava commands,
            // which never enter the map.
            Command command = mCommandMap.remove(serial);

            if (command != null) {
                JSONObject json = null;
                // An empty result skips the callback entirely, while a result that fails to parse
                // still calls it with a null json.
                if (command.callback != null && !TextUtils.isEmpty(jsonResult)) {
                    try {
                        json = new JSONObject(jsonResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    command.callback.onComplate(json, command.cmd, command.params);
                }

                command.release();
            }
        }

        @android.webkit.JavascriptInterface
        public void require(String cmd, String callbackId, String params) {
            // WebView calls this on a background thread; the Message hands cmd, callback id and
            // raw params over to mHandler's thread as strings.
            Message msg = new Message();
            Bundle content = new Bundle();
            content.putString(KEY_CMD, cmd);
            content.putString(KEY_CALLBACK_ID, callbackId);
            content.putString(KEY_PARAMS, params);
            msg.what = MSG_HANDLE_JS_CALL;
            msg.setData(content);
            mHandler.sendMessage(msg);
        }
    }

    public void require(String cmd, JSONObject params, Callback callback) {
        Command command = new Command(cmd, params, callback);
        // The command goes into both structures: the queue for delivery, and the map so the
        // script's later setResult(serial, ...) can find its callback.
        mCommandMap.put(command.serial, command);
        mCommandQueue.add(command);
    }

    public void addJavaMethod(String method, Function function) {
        mJavaMethodMap.put(method, function);
    }

    public void setResult(String callbackId, JSONObject jsonResult) {
        JSONObject params = new JSONObject();
        try {
            params.put(KEY_CALLBACK_ID, callbackId);
            params.put(KEY_RESULT, jsonResult);
            // Replies to script calls carry a null callback and are never put in mCommandMap, so
            // any result the script sends back for them is dropped.
            Command command = new Command("handleResponseFromJava", params, null);
            mCommandQueue.add(command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Loads the bridge script from R.raw.jsb once, caches it and injects it into the WebView.
    public boolean injectJavascriptBridge() {
        boolean ret = false;
        Context context = mWebView.getContext();
        if (context == null) {
            EvLog.w(TAG, "WebView getContext() == null");
            return ret;
        }

        // After the first successful read, the script is cached as a javascript: URL and
        // re-injected without reading the resource again.
        if (mJavascriptBridgeStr != null) {
            mWebView.loadUrl(mJavascriptBridgeStr);
            ret = true;
            return ret;
        }

        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = context.getResources().openRawResource(R.raw.jsb);
            bos = new ByteArrayOutputStream();
            byte[] data = new byte[512];
            int n;
            while ((n = is.read(data)) != -1) {
                bos.write(data, 0, n);
            }
            // bos.toString() decodes the bytes with the platform default charset.
            mJavascriptBridgeStr = "javascript:" + bos.toString();
            mWebView.loadUrl(mJavascriptBridgeStr);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (bos != null)
                    bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Returns false when the context is null or when reading the resource fails.
        return ret;
    }

    private void initHandler() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_HANDLE_JS_CALL:
                        // A command with no registered Function is dropped without a reply. A
                        // params string that is malformed JSON raises JSONException, which is
                        // logged, and the Function is not called.
                        Function function = mJavaMethodMap.get(msg.getData().getString(KEY_CMD));
                        if (function != null) {
                            String callbackId = msg.getData()
                                    .getString(KEY_CALLBACK_ID);
                            String params = msg.getData().getString(KEY_PARAMS);
                            try {
                                JSONObject json = new JSONObject(params);
                                function.execute(json, callbackId, JavascriptBridge.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }

        };
    }

}
