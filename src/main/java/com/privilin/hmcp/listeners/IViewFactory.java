package com.privilin.hmcp.listeners;

import android.content.Context;

import com.privilin.hmcp.widgets.IHmcpVideoView;

public interface IViewFactory {

    IHmcpVideoView getHmcpVideoView(Context context, String type);
}
