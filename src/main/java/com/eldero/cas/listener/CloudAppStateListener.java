/*
 * Callback interface receiving status type and message from JniHelper.statusCallBackHelper.
 */
package com.eldero.cas.listener;

/**
 * 接受云游戏状态
 */
public interface CloudAppStateListener {
     void onNotify(int statusType, String msg);
}
