/* Stand-in for the WebRTC engine's texture renderer (the SDK's RtcTextureViewRenderer, a native renderer):
   a TextureView that takes the engine's frames; the stand-in engine sends none, so it shows nothing. */
package com.privilin.hmcp.rtc.widgets;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

import com.privilin.hmcp.listeners.HmFrameCallback;

import org.hmwebrtc.VideoSink;

public class RtcTextureViewRenderer extends TextureView implements IRenderView, VideoSink {
    private HmFrameCallback mFrameCallback;

    public RtcTextureViewRenderer(Context context) {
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
        requestLayout();
    }

    @Override
    public void setFrameProxy(HmFrameCallback callback) {
        mFrameCallback = callback;
    }
}
