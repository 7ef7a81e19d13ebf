/* Stand-in for the WebRTC engine's surface renderer (the SDK's RtcSurfaceViewRenderer, a native renderer):
   a SurfaceView that takes the engine's frames; the stand-in engine sends none, so it shows nothing. */
package com.privilin.hmcp.rtc.widgets;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.privilin.hmcp.listeners.HmFrameCallback;

import org.hmwebrtc.VideoSink;

public class RtcSurfaceViewRenderer extends SurfaceView implements IRenderView, VideoSink {
    private HmFrameCallback mFrameCallback;

    public RtcSurfaceViewRenderer(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoRotation(int degree) {
        setRotation(degree);
    }

    @Override
    public void setVideoSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    @Override
    public void setFrameProxy(HmFrameCallback callback) {
        mFrameCallback = callback;
    }
}
