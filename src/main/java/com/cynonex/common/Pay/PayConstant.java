package com.cynonex.common.Pay;

/**
 * 支付相关常量
 */
public class PayConstant {

    /**
     * 微信 APPID
     */
    public static final String WX_PAY_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 微信 获取access token url
     */
    public static final String WX_PAY_GET_ACCESS_TOKEN_URL_PRE =
            "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential";

    /**
     * 微信 获取 预支付id  url
     */
    public static final String WX_PAY_GET_PREPAY_ID_URL_PRE =
            "https://api.weixin.qq.com/pay/genprepay";
}
