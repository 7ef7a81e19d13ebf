package com.privilin.hmcp.enums;

/**
 * Whether the current instance can be streamed live.
 */
public enum ELivingCapabilityStatus {
    UNKNOWN,
    SUPPORTED,
    UNSUPPORTED
}
