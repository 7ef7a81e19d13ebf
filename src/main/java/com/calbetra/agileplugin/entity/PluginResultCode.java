/*
 * Integer result codes as public constants. State codes run from 100 to 108, and negative error
 * codes are grouped at -100, -200 and -300, plus -1000.
 */
package com.calbetra.agileplugin.entity;

/**
 * 返回结果码
 *
 */
public class PluginResultCode {

    public static final int STATE_CODE_100 = 100;
    /**
     * Has the same value as STATE_CODE_100, so callers cannot tell the two apart, and they cannot
     * both be case labels in one switch.
     */
    public static final int STATE_CODE_100_ALT = 100;
    public static final int STATE_CODE_101 = 101;
    public static final int STATE_CODE_102 = 102;
    public static final int STATE_CODE_103 = 103;
    public static final int STATE_CODE_104 = 104;
    public static final int STATE_CODE_105 = 105;
    public static final int STATE_CODE_107 = 107;
    public static final int STATE_CODE_108 = 108;

    public static final int ERR_CODE_MINUS_100 = -100;
    public static final int ERR_CODE_MINUS_101 = -101;
    public static final int ERR_CODE_MINUS_102 = -102;
    public static final int ERR_CODE_MINUS_103 = -103;
    public static final int ERR_CODE_MINUS_104 = -104;
    public static final int ERR_CODE_MINUS_105 = -105;
    public static final int ERR_CODE_MINUS_106 = -106;
    public static final int ERR_CODE_MINUS_107 = -107;

    public static final int ERR_CODE_MINUS_200 = -200;
    public static final int ERR_CODE_MINUS_201 = -201;
    public static final int ERR_CODE_MINUS_202 = -202;
    public static final int ERR_CODE_MINUS_203 = -203;

    public static final int ERR_CODE_MINUS_300 = -300;
    public static final int ERR_CODE_MINUS_301 = -301;
    public static final int ERR_CODE_MINUS_1000 = -1000;


}
