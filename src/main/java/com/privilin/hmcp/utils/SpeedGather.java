package com.privilin.hmcp.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The speeds a speed test measured in its intervals (kbit/s), and the figures drawn from them.
 */
public class SpeedGather {
    private final List<Float> mSpeeds = new ArrayList<>();

    public synchronized void add(float speed) {
        mSpeeds.add(speed);
    }

    /**
     * The measured speeds, in order, joined by ';'.
     */
    public synchronized String getListString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mSpeeds.size(); i++) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(mSpeeds.get(i));
        }
        return sb.toString();
    }

    /**
     * The standard deviation of the measured speeds around the given mean speed.
     */
    public synchronized float myStd(float mean) {
        if (mSpeeds.isEmpty()) {
            return 0f;
        }
        double sum = 0;
        for (float speed : mSpeeds) {
            sum += (speed - mean) * (speed - mean);
        }
        return (float) Math.sqrt(sum / mSpeeds.size());
    }

    /**
     * The mean of the speeds within one standard deviation of the mean speed: the speed without the
     * outliers. The mean speed itself when no measured speed lies within.
     */
    public synchronized float getSpeed(float mean, float std) {
        double sum = 0;
        int count = 0;
        for (float speed : mSpeeds) {
            if (Math.abs(speed - mean) <= std) {
                sum += speed;
                count++;
            }
        }
        return count == 0 ? mean : (float) (sum / count);
    }

    public synchronized float getMedian() {
        return percentile(50);
    }

    /**
     * The lower quartile of the measured speeds.
     */
    public synchronized float getQuarter() {
        return percentile(25);
    }

    private float percentile(int percent) {
        if (mSpeeds.isEmpty()) {
            return 0f;
        }
        List<Float> sorted = new ArrayList<>(mSpeeds);
        Collections.sort(sorted);
        double position = (sorted.size() - 1) * percent / 100.0;
        int lower = (int) Math.floor(position);
        int upper = (int) Math.ceil(position);
        return (float) (sorted.get(lower) + (sorted.get(upper) - sorted.get(lower)) * (position - lower));
    }
}
