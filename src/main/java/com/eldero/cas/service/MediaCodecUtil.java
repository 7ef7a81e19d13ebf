/*
 * Feeds H.264 frames from the caller into an Android MediaCodec decoder and renders the decoded
 * pictures onto a SurfaceHolder's surface. startDecoder must run first: it builds the codec and
 * clears the released flag, which onFrame checks. onFrame queues each frame and posts an empty
 * message, and OutputHandler then drains the ready outputs on a separate HandlerThread. release
 * stops the codec, quits that thread and drops the singleton, so the next getInstance builds a
 * fresh object with new counters and a new thread.
 */
package com.eldero.cas.service;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.SurfaceHolder;

import com.eldero.cas.manager.CloudAppManager;
import com.eldero.cas.utils.LogUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 解码器
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class MediaCodecUtil {


    /**
     * Static so that the static onFrame and OutputHandler can reach them without the instance;
     * startDecoder replaces them and release nulls the codec.
     */
    private static MediaCodec decoder;
    private static MediaCodec.BufferInfo bufferInfo;
    /**
     * Volatile because release resets it while another thread may read it in onFrame; it is true
     * at construction and after release, and the first accepted frame clears it.
     */
    private static volatile boolean firstFrame;
    /**
     * Starts true so onFrame drops every frame until startDecoder has started the codec.
     */
    private static boolean released = true;

    private static MediaCodecUtil instance;

    private static OutputHandler handler;
    private final HandlerThread handlerThread;

    /**
     * The HandlerThread is started before the handler is built, because getLooper needs a running
     * thread; output draining then runs off the thread that calls onFrame.
     */
    private MediaCodecUtil() {
        firstFrame = true;
        handlerThread = new HandlerThread("VideoThread");
        handlerThread.start();
        handler = new OutputHandler(handlerThread.getLooper());
    }

    /**
     * 获取单例对象
     *
     * @return
     */
    public static MediaCodecUtil getInstance() {
        // Double-checked locking: the outer test skips the lock once an instance exists, and the
        // inner test stops two racing callers from each building a thread.
        if (instance == null) {
            synchronized (MediaCodecUtil.class) {
                if (instance == null) {
                    instance = new MediaCodecUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 开启
     * 初始化解码器
     *
     * @param holder
     */
    public void startDecoder(SurfaceHolder holder) {
        try {
            decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            Log.e(LOG_TAG, "create Codec successed!");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "create Codec failed!");
        }
        try {
            int width = holder.getSurfaceFrame().width();
            int height = holder.getSurfaceFrame().height();

            // Odd surface sizes are rounded down to even values, so a 1081x721 frame configures
            // the codec as 1080x720.
            if ((width & 1) == 1) {
                -- width;
            }
            if ((height & 1) == 1) {
                -- height;
            }

            MediaFormat mediaformat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    width, height);

            // Passing the surface makes the codec render output buffers straight to the screen,
            // which is why OutputHandler never reads pixel data.
            decoder.configure(mediaformat, holder.getSurface(), null, 0);

            bufferInfo = new MediaCodec.BufferInfo();
            decoder.start();
            // The flag is cleared only after start(), so onFrame cannot dequeue from a codec that
            // has not started.
            released = false;

            // After 500 ms and then every 500 ms, asks CloudAppManager for a forced I-frame so
            // decoding can begin from a key frame.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    iFrameResult = CloudAppManager.getInstance().forceIFrame();
                    Log.i(LOG_TAG, "force I Frame = " + iFrameResult + "; count = "
                            + iFrameCount);

                    iFrameCount++;

                    // The count rises before this test, so a failing request is retried at most
                    // three times (count 1, 2, 3); a result of 0 stops the timer at once.
                    if (iFrameCount > 2 || iFrameResult == 0) {
                        timer.cancel();
                    }
                }
            }, 500, 500);


        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(LOG_TAG, "MediaCodec init Exception!");
        }
    }

    private int iFrameResult = -1;
    private int iFrameCount = 0;

    private static final String LOG_TAG = "MediaCodecUtil";

    /**
     * 将一帧数据送入解码器
     *
     * @param buf
     */
    public static void onFrame(byte[] buf) {
        // Frames are dropped, not queued, when the codec is released, absent or the buffer is
        // empty.
        if (released) {
            Log.e(LOG_TAG, "decode is release!");
            return;
        }
        if (decoder == null) {
            Log.e(LOG_TAG, "create Codec failed!");
            return;
        }
        if (buf == null || buf.length == 0) {
            Log.e(LOG_TAG, "buf is null!");
            return;
        }
        // Happens once per decoder session, because release sets firstFrame back to true.
        if (firstFrame) {
            // 首帧的时候线程休眠200ms
            SystemClock.sleep(200);
            firstFrame = false;
        }
        try {
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            // A timeout of -1 blocks this caller until the codec frees an input buffer.
            int inputBufferIndex = decoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                ((Buffer) inputBuffer).clear();
                // The whole frame goes into one input buffer; if it exceeds the buffer's capacity,
                // put throws and the catch below drops the frame. Presentation time is always
                // queued as 0.
                inputBuffer.put(buf, 0, buf.length);
                decoder.queueInputBuffer(inputBufferIndex, 0, buf.length, 0, 0);
                Log.i(LOG_TAG, "video decode");
                // An empty message wakes OutputHandler to drain outputs after each queued frame.
                if (handler != null) {
                    Message msg = Message.obtain();
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步处理
     */
    static class OutputHandler extends Handler {

        public OutputHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {
                // Waits up to 100 microseconds for the first output, then loops with a zero
                // timeout to take every output already ready.
                int outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 100);
                while (outputBufferIndex >= 0) {
                    // Passing true renders the buffer to the configured surface as it is returned;
                    // a negative index (no output yet, format or buffer change) ends the loop.
                    decoder.releaseOutputBuffer(outputBufferIndex, true);
                    outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
                }
                Log.i(LOG_TAG, "video output");
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 释放解码器
     */
    public void release() {
        if (instance != null) {
            // Set before the codec is stopped, so concurrent onFrame calls bail out instead of
            // touching a stopping codec.
            released = true;
            firstFrame = true;
            if (decoder != null) {
                // On devices whose brand string contains this one vendor name, pending buffers are
                // flushed before stop.
                if (Build.BRAND.contains("Xiaomi")) {
                    LogUtils.e(LOG_TAG, "is Xiaomi");
                    decoder.flush();
                }
                decoder.stop();
                decoder.release();
            }
            handlerThread.quit();
            // Clearing the instance makes the next getInstance build a new object, since this
            // one's HandlerThread has already quit.
            instance = null;
            decoder = null;
            handler = null;
        }
    }

}
