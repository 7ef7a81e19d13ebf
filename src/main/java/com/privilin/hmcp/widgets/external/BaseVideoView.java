package com.privilin.hmcp.widgets.external;

import android.content.Context;
import android.util.AttributeSet;

import com.privilin.hmcp.widgets.HmcpVideoView;

/**
 * Base of the video views that extend the public one.
 */
public class BaseVideoView extends HmcpVideoView {

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
