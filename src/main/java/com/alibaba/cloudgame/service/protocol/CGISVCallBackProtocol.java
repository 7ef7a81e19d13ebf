package com.alibaba.cloudgame.service.protocol;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Callbacks from a game-service backend to the host. They carry cursor image and position, frame
 * bitmaps, game data bytes, start status and errors, gamepad vibration, statistics and remote
 * logs. Two of them are configuration lookups that return values.
 */
public interface CGISVCallBackProtocol {
    /**
     * Two onCursorData overloads exist: this one takes width, data and hash code, and the other
     * adds height and hotspot coordinates.
     */
    void onCursorData(int mBitmapWidth, String mBitmapData, int hashcode);
    void showGameStatisticsData(String msg);
    void sendRemoteLog(String log);
    /**
     * getOrangeConfig returns one value by group, config and key; getOrangeConfigs returns a whole
     * group as a map.
     */
    String getOrangeConfig(String groupName,String configKey,String key);
    Map<String,String> getOrangeConfigs(String groupName);
    void onFrameIntervalAvailable(Bitmap bitmap);
    void onTlog(String appName, String scence, String actionName);
    void videoCodecError(String codecName);
    void startGameInfo(int status, String msg);
    void onGameData(byte[] buffer);
    void startGameScreen();
    void startGameError(int errorCode, String msg);
    void onCursorData(int hashcode ,String cursorData, int imageWidth, int imageHeight, int hotSpotX, int hotSpotY);
    void onGamePadVibration(int vibration,int left,int right);
    void onCursorPos(int posX, int posY, int imageWidth);
    void resetGamePadInfo(int vibration);
    void showConfigView();

}
