package com.eldero.cas.common;

/**
 * 画面显示模式
 */
public enum DisplayMode {
    // 适应屏幕
    DISPLAY_MODE_FIT
}
