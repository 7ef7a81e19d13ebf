/*
 * Connection and rendering inputs for starting a game stream: server ip and port, user id, codec
 * method, and game token. It also holds the container view, surface, texture view or surface
 * texture that the video draws into.
 */
package com.alibaba.cloudgame.service.model;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.Serializable;

public class CGGameStartObj  implements Serializable{
    public String ip;
    public int port;
    public String mixUserId;
    public int codecMethod;
    public String gameToken;
    public FrameLayout containerView;
    public Surface surface;
    public TextureView mTextureView;
    public SurfaceTexture mSurfaceTexture;
}
