/*
 * Game identifiers, with SANGO2 as the single constant.
 */
package com.lordalia.pay.virtual.constants;

public enum GameEnum {

    SANGO2
}
