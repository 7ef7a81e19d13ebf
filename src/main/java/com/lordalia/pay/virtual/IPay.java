package com.lordalia.pay.virtual;

/**
 * 支付组件
 */
public interface IPay {

    void pay(PayParams payParams);
}
