/*
 * Stand-in for ijkplayer (tv.danmaku.ijk IjkMediaPlayer, native in the real SDK). prepareAsync() reaches the
 * stream address on its own thread; when it answers, the stand-in reports prepared and, once started, the first
 * rendered frame, as the player would. It decodes and renders nothing. An unreachable address gives onError.
 */
package tv.privilin.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final int CONNECT_TIMEOUT = 10000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mRendering;
    private volatile boolean mReleased;
    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;

    public static void native_startStastics(int decodeTimePeriod, int fpsPeriod, int bandWidthPeriod, int bandWidthPeak) {
    }

    @Override
    public void setDataSource(String path) {
        mPath = path;
    }

    @Override
    public void prepareAsync() {
        final String path = mPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean reached = reach(path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mReleased) {
                            return;
                        }
                        if (!reached) {
                            if (mOnErrorListener != null) {
                                mOnErrorListener.onError(IjkMediaPlayer.this, -10000, 0);
                            }
                            return;
                        }
                        mPrepared = true;
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                        }
                        renderingStart();
                    }
                });
            }
        }, "ijk-prepare").start();
    }

    private static boolean reach(String path) {
        try (Socket socket = new Socket()) {
            URI uri = URI.create(path);
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), CONNECT_TIMEOUT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void renderingStart() {
        if (mPrepared && mPlaying && !mRendering && mOnInfoListener != null) {
            mRendering = true;
            mOnInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    @Override
    public void start() {
        mPlaying = true;
        renderingStart();
    }

    @Override
    public void stop() {
        mPlaying = false;
    }

    @Override
    public void release() {
        mReleased = true;
        mPlaying = false;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying && mPrepared;
    }

    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
