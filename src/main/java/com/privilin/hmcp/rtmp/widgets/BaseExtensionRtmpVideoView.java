/*
 * Abstract layer over BaseRtmpVideoView that adds no behaviour of its own. Each constructor
 * forwards to the matching superclass constructor, so the view can be built in code or inflated
 * from XML.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.util.AttributeSet;

public abstract class BaseExtensionRtmpVideoView extends BaseRtmpVideoView {
    public BaseExtensionRtmpVideoView(Context context) {
        super(context);
    }

    public BaseExtensionRtmpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseExtensionRtmpVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
