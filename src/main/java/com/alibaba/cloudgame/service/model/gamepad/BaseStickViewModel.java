/*
 * Abstract on-screen stick model: subclasses attach their views to a container, place themselves
 * from a width and height, and move the wheel by axis values.
 */
package com.alibaba.cloudgame.service.model.gamepad;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public abstract class BaseStickViewModel {

    public abstract void addViewToContainer(FrameLayout container);

    public abstract void updateWheelPos(boolean hasCallBack, final int xAxis, final int yAxis);

    public abstract void initDefaultPosisiton(int width, int height);

    public boolean isShowOutside() {
        return false;
    }
    public abstract Drawable getBgDrawable();
}
