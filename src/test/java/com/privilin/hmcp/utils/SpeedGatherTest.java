package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpeedGatherTest {

    @Test
    public void figuresOfTheMeasuredSpeeds() {
        SpeedGather sg = new SpeedGather();
        for (float speed : new float[]{4000, 1000, 3000, 2000, 10000}) {
            sg.add(speed);
        }
        assertEquals("4000.0;1000.0;3000.0;2000.0;10000.0", sg.getListString());
        assertEquals(3000f, sg.getMedian(), 1e-3);
        assertEquals(2000f, sg.getQuarter(), 1e-3);
        // mean 4000: deviations 0, -3000, -1000, -2000, 6000
        float std = sg.myStd(4000);
        assertEquals((float) Math.sqrt(10e6), std, 1e-1);
        // 10000 lies outside one deviation and is left out
        assertEquals(2500f, sg.getSpeed(4000, std), 1e-3);
        assertEquals(4000f, sg.getSpeed(4000, 0.5f), 1e-3);
    }

    @Test
    public void noSamplesGiveZeroesAndTheMeanSpeed() {
        SpeedGather sg = new SpeedGather();
        assertEquals("", sg.getListString());
        assertEquals(0f, sg.getMedian(), 0);
        assertEquals(0f, sg.myStd(1200), 0);
        assertEquals(1200f, sg.getSpeed(1200, 0), 0);
    }
}
