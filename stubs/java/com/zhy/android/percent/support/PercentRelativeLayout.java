/*
 * Stand-in for percent-support-extends' PercentRelativeLayout (com.zhy, not served): a RelativeLayout
 * as the app's views use it (they set no percent attributes).
 */
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
