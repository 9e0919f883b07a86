/*
 * Starts WeChat in-app payments through the WeChat SDK. The constructor creates the SDK API for
 * the app id in PayConstant and registers it. init keeps one shared instance, which getInstance
 * returns and which is null until init runs. pay turns a server-supplied JSON order into a PayReq
 * and sends it. The payment outcome is handed in separately through setWXPayResult and forwarded
 * to the listener set by setOnWXPayListener.
 */
package com.cynonex.common.Pay;

import android.content.Context;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.EvShare.EvShareUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信APP 支付工具类
 */
public class EvWXAppPay {

    private static final String TAG = "EvWXAppPay"; // debug info

    private IWXAPI mWXApi = null; // 微信 支付 API
    private String mAppId = null; // APPID
    private WeakReference<Context> mContextReference = null;

    private IOnWXPayListener mOnWXPayListener = null; // 支付结果回调listener

    private static EvWXAppPay mInstance = null;

    /**
     * 初始化 资源
     *
     * @param context context
     */
    public EvWXAppPay(Context context) {
        mAppId = PayConstant.WX_PAY_APP_ID;
        mContextReference = new WeakReference<>(context);
        mWXApi = WXAPIFactory.createWXAPI(context, mAppId);
        // Registration happens once here, so every later sendReq goes out under this app id.
        mWXApi.registerApp(mAppId);
    }

    /**
     * 初始化 WXAppPay单件
     */
    public static void init(Context context) {
        // Each call replaces the shared instance and creates and registers a new SDK API.
        mInstance = new EvWXAppPay(context);
    }

    public static EvWXAppPay getInstance() {
        return mInstance;
    }

    /**
     * 设置监听
     *
     * @param listener 监听
     */
    public void setOnWXPayListener(IOnWXPayListener listener) {
        this.mOnWXPayListener = listener;
    }

    /**
     * 回调支付统一回调接口
     *
     * @param payResult payResult
     */
    public void setWXPayResult(PayResult payResult) {
        // With no listener set, the result is dropped.
        if (null != mOnWXPayListener) {
            mOnWXPayListener.onPay(payResult);
        }
    }

    /**
     * 判断微信客户端是否支持微信支付
     *
     * @return true支持 false 不支持
     */
    public boolean isWXAppPaySupported() {
        // Compares the level reported by the installed client against a fixed minimum; an equal or
        // higher level counts as supported.
        return mWXApi.getWXAppSupportAPI() >= 570425345;
    }

    public boolean isWXAppInstalled(Context context) {
        /** 包名必须是 com.tencent.mm */
        String pkn = "com.tencent.mm";
        return EvShareUtil.isAppInstalled(context, pkn);
    }

    /**
     * 调用支付
     */
    public boolean pay(JSONObject json) {
        if (null != json) {
            PayReq req = new PayReq();
            // If any of the six keys is missing, getString throws and pay returns false without
            // sending; a null json also returns false.
            try {
                req.appId = mAppId;
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data";
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            EvLog.i(TAG, "正常调起支付");
            // The returned flag is sendReq's result, not the payment outcome.
            return mWXApi.sendReq(req);
        }
        return false;
    }
}
