package com.cynonex.common.Pay;

/**
 * 支付 类
 */
public class EvPay {
}
