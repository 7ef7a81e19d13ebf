package com.privilin.hmcp.business;

import android.os.Handler;
import android.os.Looper;

import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the play's latency (event 12070) every interval seconds while it plays; the last report stays
 * readable.
 */
public class VideoViewDelayReportManager {
    private static final int DEFAULT_INTERVAL = 30;
    private final AbsIjkVideoView mVideoView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ReportDelayInfo mReportDelayInfo;
    private Runnable mTask;

    public static class ReportDelayInfo extends VideoDelayInfo {
        private int netDelay;

        public int getNetDelay() {
            return netDelay;
        }
    }

    public VideoViewDelayReportManager(AbsIjkVideoView videoView) {
        mVideoView = videoView;
    }

    public void startCollectionReport(int interval) {
        stopCollectionReport();
        final long period = (interval > 0 ? interval : DEFAULT_INTERVAL) * 1000L;
        mTask = new Runnable() {
            @Override
            public void run() {
                collect();
                mHandler.postDelayed(this, period);
            }
        };
        mHandler.postDelayed(mTask, period);
    }

    private void collect() {
        ReportDelayInfo info = new ReportDelayInfo();
        info.netDelay = FrameNetDelayInfo.getInstance().getPingPongTime();
        info.setBitRate(mVideoView.getBitRate());
        mReportDelayInfo = info;
        Map<String, Object> event = new HashMap<>();
        event.put("netDelay", info.netDelay);
        event.put("bitRate", info.getBitRate());
        CountlyUtil.recordEvent("12070", JsonUtil.toJsonString(event));
    }

    public void stopCollectionReport() {
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
            mTask = null;
        }
    }

    public ReportDelayInfo getReportDelayInfo() {
        return mReportDelayInfo;
    }
}
