package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * Text arrives as a CharSequence, not as separate key events.
 */
public interface IRcInputEventListener {
    /**
     * 输入文本 UTF-16
     *
     * @param text 文本内容。
     */
    void onTextChanged(CharSequence text);
}
