/*
 * Shows remote video on a SurfaceView and ties the decoder's life to the surface's life. When
 * CloudAppConfig.DECODE_TYPE is 0, creating the surface starts the Java MediaCodecUtil decoder and
 * destroying it releases that decoder. For any other value the surface is handed to native code
 * through setSurface, and nothing is released here on destroy.
 */
package com.eldero.cas.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.eldero.cas.common.CloudAppConfig;
import com.eldero.cas.service.MediaCodecUtil;
import com.eldero.cas.utils.LogUtils;

public class VideoSurface extends SurfaceView implements SurfaceHolder.Callback {

    public VideoSurface(Context context) {
        super(context);
        // Registers itself so the surface callbacks below fire.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        // Only logs, so a size change does not reconfigure the decoder; its size is fixed from the
        // surface at creation.
        LogUtils.d("VideoSurface--->", "surfaceChanged: ");
    }

    /**
     * 需要进行surface Init
     *
     * @param surfaceHolder
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        LogUtils.d("VideoSurface--->", "surfaceCreated: ");
        if (CloudAppConfig.DECODE_TYPE == 0) {

            MediaCodecUtil.getInstance().startDecoder(surfaceHolder);
        } else {
            setSurface(surfaceHolder.getSurface());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        LogUtils.d("VideoSurface--->", "surfaceDestroyed: ");
        // Only the MediaCodec path is released here; the native path gets no call on destroy.
        if (CloudAppConfig.DECODE_TYPE == 0) {
            MediaCodecUtil.getInstance().release();
        }
    }

    /**
     * 设置解码器surface
     *
     * @param surface
     */
    public native void setSurface(Surface surface);

}
