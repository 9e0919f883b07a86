package com.cynonex.MobileKTV.Message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;

import org.json.JSONObject;

//提示消息
public class InAppMsgType_hint extends InAppMsgType {
    private static final String TAG = InAppMsgType_hint.class.getSimpleName();
    private String mText = null;
    private Context mContext = null;

    @Override
    public boolean msgOnParse(Context context, JSONObject jsonObject) {
        // Parsing stops if the base rejects the data.
        if (!super.msgOnParse(context, jsonObject)) {
            return false;
        }
        mContext = context;
        mText = null;
        try {
            mText = jsonObject.getString("text");
        } catch (Exception e) {
            EvLog.w(TAG, "text recv error");
            e.printStackTrace();
        }
        // A missing or empty text rejects the message, so no empty toast is queued.
        if (mText == null || mText.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void msgOnLoad() {
        // Nothing to load, so success is reported at once, re-entering InAppMsg while it is still
        // inside checkProcessMsg.
        msgNotifyOnLoadFinished(true);//直接成功
    }

    public void onToastShowFinished() {
        msgNotifyOnProcessFinished();// notify app
    }

    @Override
    public void msgOnProcess() {
        EvLog.w(TAG, "mText:" + mText);
        EvToast.show(mContext, mText, EvToast.LENGTH_LONG);
        // The toast gives no end event, so a 3 second wait stands in for it; the finish notice
        // runs on the main thread, where the next message (a web view) loads.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onToastShowFinished();// notify app
            }
        }, 3000);
    }
}
