/*
 * Loads a URL at a given size, optionally circular, and reports either a Drawable or an integer
 * error code through the listener.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

import android.graphics.drawable.Drawable;

public interface CGImageLoaderProtocol {

    void loadImage(String url, int width, int height, boolean circle, ImageLoadListener loadListener);

    interface ImageLoadListener {

        void onLoadingSuccess(Drawable drawable);

        void onLoadingFail(int errCode);
    }
}
