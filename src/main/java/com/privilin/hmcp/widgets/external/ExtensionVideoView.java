/*
 * A concrete view that passes each of its three constructors straight to BaseVideoView and adds no
 * behaviour of its own.
 */
package com.privilin.hmcp.widgets.external;

import android.content.Context;
import android.util.AttributeSet;

public class ExtensionVideoView extends BaseVideoView {

    public ExtensionVideoView(Context context) {
        super(context);
    }

    public ExtensionVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtensionVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
