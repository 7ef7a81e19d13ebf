package com.privilin.hmcp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrackBallUtilTest {

    @Test
    public void stickDeflectionIsKeptOnTheUnitCircle() {
        assertTrue(TrackBallUtil.distencePC(0.6f, 0.8f));
        assertFalse(TrackBallUtil.distencePC(1f, 1f));
        assertArrayEquals(new String[]{"0.6", "-0.8"}, TrackBallUtil.getPCdistence(3f, -4f));
        assertArrayEquals(new String[]{"0.0", "0.0"}, TrackBallUtil.getPCdistence(0, 0));
    }
}
