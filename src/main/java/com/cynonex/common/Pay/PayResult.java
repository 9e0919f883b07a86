/*
 * Plain holder for a payment outcome, failure by default, passed to IOnWXPayListener.
 */
package com.cynonex.common.Pay;

public class PayResult {
    /**
     * 是否成功，true-成功，false-失败
     */
    public boolean isSuccess = false;
    /**
     * 错误码
     */
    public int errorCode = 0;
    public String errorMsg = null;

    /**
     * 支付用户账号
     */
    public String openId = null;
}
