package com.privilin.hmcp.utils;

/**
 * Sticks: keeps a stick's deflection within the unit circle.
 */
public class TrackBallUtil {

    /**
     * Whether the deflection (x, y) lies within the unit circle.
     */
    public static boolean distencePC(float x, float y) {
        return x * x + y * y <= 1f;
    }

    /**
     * The deflection (x, y) moved onto the unit circle, in the same direction; {"0.0", "0.0"} at the centre.
     */
    public static String[] getPCdistence(float x, float y) {
        double length = Math.sqrt(x * x + y * y);
        if (length == 0) {
            return new String[]{"0.0", "0.0"};
        }
        return new String[]{String.valueOf((float) (x / length)), String.valueOf((float) (y / length))};
    }
}
