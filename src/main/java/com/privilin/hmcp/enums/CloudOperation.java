package com.privilin.hmcp.enums;

/**
 * Cloud file operation.
 */
public enum CloudOperation {
    UPLOAD,
    DOWNLOAD
}
