/*
 * Defines the key types this code names; only the back key exists.
 */
package com.privilin.hmcp.enums;

public enum KeyType {
    /**
     * 返回键
     */
    KEY_BACK;

    private KeyType() {

    }
}
