/*
 * Abstract layer over BaseRtcVideoView that adds no behaviour of its own. Each constructor
 * forwards to the matching superclass constructor, so the view can be built in code or inflated
 * from XML.
 */
package com.privilin.hmcp.rtc.widgets;

import android.content.Context;
import android.util.AttributeSet;

public abstract class BaseExtensionRtcVideoView extends BaseRtcVideoView {
    public BaseExtensionRtcVideoView(Context context) {
        super(context);
    }

    public BaseExtensionRtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseExtensionRtcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
