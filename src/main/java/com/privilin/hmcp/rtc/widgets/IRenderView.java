package com.privilin.hmcp.rtc.widgets;

import android.view.View;

import com.privilin.hmcp.listeners.HmFrameCallback;

/**
 * A renderer of the WebRTC stream.
 */
public interface IRenderView {

    View getView();

    void setVideoRotation(int degree);

    void setVideoSize(int width, int height);

    /**
     * @param callback hears each rendered frame; null stops it
     */
    void setFrameProxy(HmFrameCallback callback);
}
