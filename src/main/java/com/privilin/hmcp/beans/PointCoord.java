package com.privilin.hmcp.beans;

import java.util.List;

/**
 * A key mapped onto the screen: the point (x, y in 0..1) it touches, the radius (rx, ry) of a
 * stick or direction pad around it, the move speed sp, and the key it is bound to.
 */
public class PointCoord {
    public float x;
    public float y;
    public float oX;
    public float oY;
    public float rx;
    public float ry;
    public float sp;
    public int keyCode;
    /**
     * key sent in place of keyCode (key to key mapping), 0 if none
     */
    public int toKeyCode;
    public boolean isFn;
    /**
     * points of a macro, played in order
     */
    public List<PointCoord2> pointList;

    @Override
    public String toString() {
        return "PointCoord{keyCode=" + keyCode + ", x=" + x + ", y=" + y + ", rx=" + rx + ", ry=" + ry
                + ", toKeyCode=" + toKeyCode + ", isFn=" + isFn + "}";
    }
}
