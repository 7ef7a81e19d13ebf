/* Stand-in for ijkplayer's surface renderer (SurfaceRenderView of ijkplayer's widget set): a SurfaceView the
   player would draw into; the stand-in player draws nothing. */
package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

public class SurfaceRenderView extends SurfaceView implements IRenderView {

    public SurfaceRenderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoRotation(int degree) {
        setRotation(degree);
    }
}
