package com.privilin.hmcp.enums;

/**
 * Kind of error reported through HmcpPlayerListener.onError.
 */
public enum ErrorType {
    OTHER
}
