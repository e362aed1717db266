package com.tsy.sdk.pay;

/**
 * 谷歌支付code码
 */
public class PayStateCode {
    /**
     * 支付失败
     */
    public static final String PAY_STATE_PAYMENT_FAILED = "-1";
    /**
     * 错误
     */
    public static final String PAY_STATE_FAIL = "-2";
    /**
     *  用户取消
     */
    public static final String PAY_STATE_PAYMENT_CANCEL = "-3";
    /**
     * 成功
     */
    public static final String PAY_STATE_SUCCEED = "0";


    /**
     * 消费
     */
    public static final String PAY_STATE_CONSUMABLES = "99";
}
