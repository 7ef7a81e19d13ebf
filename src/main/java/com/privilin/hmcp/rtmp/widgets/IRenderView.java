package com.privilin.hmcp.rtmp.widgets;

import android.view.View;

/**
 * A renderer of the RTMP stream.
 */
public interface IRenderView {

    View getView();

    void setVideoRotation(int degree);
}
