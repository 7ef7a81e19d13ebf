package com.privilin.hmcp.business;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The ping2 interval table: "limit,seconds;limit,seconds;..." — a ping-pong time (ms) above a limit gives
 * its interval; the entries are tried in order, so "20,10;10,20;0,60" pings every 10 s above 20 ms,
 * every 20 s above 10 ms, else every 60 s.
 */
public class IntervalUtils {
    private final List<long[]> mSteps = new ArrayList<>();

    public IntervalUtils(String strategy) {
        if (TextUtils.isEmpty(strategy)) {
            return;
        }
        try {
            for (String step : strategy.split(";")) {
                String[] pair = step.split(",");
                mSteps.add(new long[]{Long.parseLong(pair[0].trim()), Long.parseLong(pair[1].trim())});
            }
        } catch (RuntimeException e) {
            mSteps.clear();
        }
    }

    public boolean isInitSuccess() {
        return !mSteps.isEmpty();
    }

    /**
     * @return the ping interval in ms for this ping-pong time
     */
    public int getIntervalTimeByUseTime(long useTime) {
        for (long[] step : mSteps) {
            if (useTime > step[0]) {
                return (int) (step[1] * 1000);
            }
        }
        return mSteps.isEmpty() ? 60 * 1000 : (int) (mSteps.get(mSteps.size() - 1)[1] * 1000);
    }
}
