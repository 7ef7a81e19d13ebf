package com.privilin.hmcp.enums;

/**
 * Kind of the app message sent to the cloud app over the access connection.
 */
public enum MessageType {
    /**
     * 支付等业务消息
     */
    PAY_TYPE
}
