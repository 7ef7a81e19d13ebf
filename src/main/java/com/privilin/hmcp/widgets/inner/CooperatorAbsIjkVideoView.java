/*
 * An abstract layer over PlatformAbsIjkVideoView that adds no fields or methods. Each of its four
 * constructors forwards unchanged to the parent.
 */
package com.privilin.hmcp.widgets.inner;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * @Description: Cooperator IjkVideo SDK代码 for Hmcp Sdk
 */
public abstract class CooperatorAbsIjkVideoView extends PlatformAbsIjkVideoView {

    public CooperatorAbsIjkVideoView(@NonNull Context context) {
        super(context);
    }

    public CooperatorAbsIjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CooperatorAbsIjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * LOLLIPOP is API 21, the same level the parent's four-argument constructor requires.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CooperatorAbsIjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


}
