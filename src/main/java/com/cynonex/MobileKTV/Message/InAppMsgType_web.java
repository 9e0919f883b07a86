/*
 * Parses a JSON in-app message that names a web page, then loads and shows that page through an
 * InAppMsgType_web_Process helper. msgOnParse must succeed first, because it is the only place the
 * helper is created. After that, msgOnLoad and msgOnProcess forward to the helper and pass its
 * callbacks back to the message system through the inherited notify methods.
 */
package com.cynonex.MobileKTV.Message;

import android.content.Context;

import com.cynonex.EvFramework.util.EvLog;

import org.json.JSONObject;

/**
 * the message type of Local Web
 */
public class InAppMsgType_web extends InAppMsgType {
    private static final String TAG = InAppMsgType_web.class.getSimpleName();
    private String mWebUrl = null;
    private int mWebWidth = 0;
    private int mWebHeight = 0;

    private Context mContext = null;
    private InAppMsgType_web_Process mProcess = null;

    @Override
    public boolean msgOnParse(Context ctx, JSONObject obj) {
        boolean bRet = false;
        // Single-pass loop: each failed check breaks out to the shared return of false.
        do {
            if (super.msgOnParse(ctx, obj) == false) break; // call super class first

            try {
                mWebUrl = obj.getString("url");
            }
            catch (Exception e) {
                EvLog.w(TAG, "url error");
                e.printStackTrace();
            }
            // getString throws for a missing key and leaves this field unchanged, so this check is
            // what rejects a message without a url.
            if (mWebUrl == null) {
                EvLog.w(TAG, "missing web url");
                break;
            }


            // Both values share one try, so a missing height also drops a valid width:
            // {"width":320} ends as 0 and 0.
            try {
                mWebWidth = obj.getInt("width");
                mWebHeight = obj.getInt("height");
            }
            catch (Exception e) {
                // if no value, then use 0, 0
                mWebWidth = 0;
                mWebHeight = 0;
            }

            EvLog.w(TAG, "mWebWidth:" + mWebWidth  + ",mWebHeight:" + mWebHeight + ",url:" + mWebUrl );

            // create process
            mProcess = new InAppMsgType_web_Process(ctx, mCtrl,mWebWidth, mWebHeight);

            bRet = true;
        } while (false);

        return bRet;
    }


    private void msgOnLoadFinish(boolean isSuccess) {
        // notify msg system, this msg load has finished
        msgNotifyOnLoadFinished(isSuccess);
    }
    @Override
    public void msgOnLoad() {
        mProcess.load(mWebUrl, new IInAppMsgType_web_Process.EvListener() {
            @Override
            public void onResult(boolean isSuccess) {
                msgOnLoadFinish(isSuccess);
            }
        });
    }

    private void msgOnProcessFinish() {
        // notify msg system, this msg process has finished
        msgNotifyOnProcessFinished();
    }

    @Override
    public void msgOnProcess() {
        // The show result is ignored, so the message is reported finished whether or not showing
        // succeeded.
        mProcess.show(new IInAppMsgType_web_Process.EvListener() {
            @Override
            public void onResult(boolean isSuccess) {
                msgOnProcessFinish();
            }
        });
    }
}
