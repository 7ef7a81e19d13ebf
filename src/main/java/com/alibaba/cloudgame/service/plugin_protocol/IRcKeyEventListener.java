package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * Remote buttons report down and up. onKeyClick is for telling switch buttons apart, and view may
 * not match id.
 */
public interface IRcKeyEventListener {
    /**
     * 触发了按键按下事件。
     *
     * @param id   按键 id。
     * @param view 触发按键的控件实例，通常与 id 保持一致，也可能不一致。
     */
    void onKeyDown(int id, Object view);

    /**
     * 触发了按键抬起事件。
     *
     * @param id   按键 id。
     * @param view 触发按键的控件实例，通常与 id 保持一致，也可能不一致。
     */
    void onKeyUp(int id, Object view);

    /**
     * 点击事件，一般为区分切换按钮，不用于遥控按钮。
     *
     * @param id   按键 id。
     * @param view 触发按键的控件实例，通常与 id 保持一致，也可能不一致。
     */
    void onKeyClick(int id, Object view);
}
