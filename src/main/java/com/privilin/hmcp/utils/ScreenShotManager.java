package com.privilin.hmcp.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.privilin.hmcp.rtc.widgets.IRenderView;

/**
 * Takes a picture of the frame the render view shows.
 */
public class ScreenShotManager {
    private static final ScreenShotManager sInstance = new ScreenShotManager();
    private ScreenShotConfig mConfig;

    public interface IScreenShotCallback {
        void onScreenShot(Bitmap bitmap);

        void onScreenShotFailed(String errMsg);
    }

    public static class ScreenShotConfig {
        private String mStreamType;
        private IRenderView mRtcRender;

        public ScreenShotConfig setStreamType(String streamType) {
            mStreamType = streamType;
            return this;
        }

        public ScreenShotConfig setRtcRender(IRenderView render) {
            mRtcRender = render;
            return this;
        }
    }

    public static ScreenShotManager getInstance() {
        return sInstance;
    }

    public synchronized void setConfig(ScreenShotConfig config) {
        mConfig = config;
    }

    public synchronized void screenShot(final IScreenShotCallback callback) {
        if (mConfig == null || mConfig.mRtcRender == null || !"WEBRTC".equals(mConfig.mStreamType)) {
            callback.onScreenShotFailed("no render view to capture");
            return;
        }
        View view = mConfig.mRtcRender.getView();
        if (view instanceof TextureView) {
            Bitmap bitmap = ((TextureView) view).getBitmap();
            if (bitmap == null) {
                callback.onScreenShotFailed("texture view has no frame");
            } else {
                callback.onScreenShot(bitmap);
            }
        } else if (view instanceof SurfaceView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && view.getWidth() > 0 && view.getHeight() > 0) {
            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            PixelCopy.request((SurfaceView) view, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int result) {
                    if (result == PixelCopy.SUCCESS) {
                        callback.onScreenShot(bitmap);
                    } else {
                        callback.onScreenShotFailed("pixel copy failed: " + result);
                    }
                }
            }, new Handler(Looper.getMainLooper()));
        } else {
            callback.onScreenShotFailed("render view can't be captured");
        }
    }
}
