package com.privilin.hmcp.utils;

import com.eldero.cas.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The speed test: downloads a large file for a while and measures the speed.
 */
public class FileDownloadUtil {
    private static final String TAG = "FileDownloadUtil";
    /**
     * how long a speed test downloads when no time is given
     */
    private static final int DEFAULT_TEST_TIME = 3000;
    /**
     * one speed is measured per interval
     */
    private static final int SAMPLE_INTERVAL = 200;

    private volatile boolean mStopped;
    private volatile Thread mThread;

    public interface OnSpeedTestCompletionListener {
        /**
         * @param speed the mean speed in kbit/s, 0 when nothing could be downloaded
         */
        void onCompletion(float speed, SpeedGather speedGather);
    }

    /**
     * Downloads the url on its own thread for testTime ms (0: the default time), then reports.
     */
    public synchronized void speedTest(final String url, int testTime, final OnSpeedTestCompletionListener listener) {
        stopSpeedTest();
        mStopped = false;
        final int time = testTime > 0 ? testTime : DEFAULT_TEST_TIME;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SpeedGather speedGather = new SpeedGather();
                float speed = download(url, time, speedGather);
                if (!mStopped && mThread == Thread.currentThread() && listener != null) {
                    listener.onCompletion(speed, speedGather);
                }
            }
        }, "hmcp-speed-test");
        mThread.start();
    }

    public synchronized void stopSpeedTest() {
        mStopped = true;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private float download(String url, int time, SpeedGather speedGather) {
        HttpURLConnection connection = null;
        long total = 0;
        long start = System.currentTimeMillis();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(time);
            connection.setReadTimeout(time);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[16 * 1024];
            long sampleStart = System.currentTimeMillis();
            long sampleBytes = 0;
            int read;
            while (!mStopped && mThread == Thread.currentThread() && (read = in.read(buffer)) != -1) {
                total += read;
                sampleBytes += read;
                long now = System.currentTimeMillis();
                if (now - sampleStart >= SAMPLE_INTERVAL) {
                    speedGather.add(kbps(sampleBytes, now - sampleStart));
                    sampleStart = now;
                    sampleBytes = 0;
                }
                if (now - start >= time) {
                    break;
                }
            }
            in.close();
        } catch (IOException e) {
            LogUtils.e(TAG, "speed test failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return kbps(total, System.currentTimeMillis() - start);
    }

    private static float kbps(long bytes, long millis) {
        return millis <= 0 ? 0f : bytes * 8f / millis;
    }
}
