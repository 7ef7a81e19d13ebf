/*
 * Picks which video view to build from a stream type string. A concrete factory supplies the RTMP
 * and RTC views through the two abstract methods, and getHmcpVideoView only routes between them.
 */
package com.privilin.hmcp.widgets.base;

import android.content.Context;

import com.privilin.hmcp.listeners.IViewFactory;
import com.privilin.hmcp.widgets.IHmcpVideoView;

public abstract class BaseVideoViewFactory implements IViewFactory {
    @Override
    public IHmcpVideoView getHmcpVideoView(Context context, String gameDataType) {
        IHmcpVideoView iHmcpVideoView = null;
        // The match is exact and case-sensitive: "RTMP" and "WEBRTC" pick a view, and any other
        // value, such as "rtmp", returns null. A null gameDataType throws NullPointerException
        // here, because Java switches on a String by calling its hashCode.
        switch (gameDataType) {
            case "RTMP":
                iHmcpVideoView = getRtmpView(context);
                break;
            case "WEBRTC":
                iHmcpVideoView = getRtcView(context);
                break;
            default:
                break;
        }
        return iHmcpVideoView;
    }

    /**
     * 创建CloudGame的RTMP视图
     */
    public abstract IHmcpVideoView getRtmpView(Context context);

    /**
     * 创建CloudGame的RTC视图
     */
    public abstract IHmcpVideoView getRtcView(Context context);
}
