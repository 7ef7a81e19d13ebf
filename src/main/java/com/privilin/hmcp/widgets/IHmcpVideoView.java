package com.privilin.hmcp.widgets;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privilin.hmcp.widgets.inner.IExtensionVideoView;

import java.util.List;

/**
 * The inner video view of a stream type (RtcVideoView, RtmpVideoView) that HmcpVideoView holds.
 */
public interface IHmcpVideoView extends IExtensionVideoView {

    void setCloseStream(boolean closeStream);

    boolean isNativeDpadGame();

    void turnOnSound();

    void turnOffSound();

    void turnDownSound();

    void onFirstFrameArrival();

    void notifyStasticInfo(int mode, long value, String data);

    void moveMouse();

    void initMouse();

    void initMouseMrg();

    boolean processMouseMove(KeyEvent event);

    void processMouseMove(MotionEvent event, int historyPos);

    void setSensitivityMouse(float sensitivity);

    int getMouseOperation();

    boolean setMouseMoveStep(int step);

    List getButtonMappings();

    boolean setInitMousePoint(float x, float y);

    void setMouseIcon(String filePath, int mode);

    void sendGamepadKeyEvent(int keyCode, int action, float x, float y, float z, float rz);
}
