package com.cynonex.common.Pay;

/**
 * 微信App支付 监听接口
 */
public interface IOnWXPayListener {

    /**
     * 支付结果
     * @param result PayResult
     */
    public void onPay(PayResult result);
}
