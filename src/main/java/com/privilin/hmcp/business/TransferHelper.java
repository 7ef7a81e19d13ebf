package com.privilin.hmcp.business;

import android.content.Context;
import android.view.View;

import com.eldero.cas.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;
import com.privilin.hmcp.websocket.exceptions.WebSocketException;

/**
 * The relay ("transfer") connection of a play, when the SaaS opens one: connected while the app is in front,
 * closed in the background and made again on return.
 */
public class TransferHelper {
    private static final String TAG = "TransferHelper";

    public interface Callback {
        void onTransferStateChanged(boolean connected);
    }

    private final Context mContext;
    private View mVideoView;
    private String mWsUri;
    private WebSocketConnection mConnection;
    private Callback mCallback;
    private boolean mBackground;

    public TransferHelper(Context context) {
        mContext = context;
    }

    public void setVideoView(View view) {
        mVideoView = view;
    }

    public void setWsUri(String wsUri) {
        mWsUri = wsUri;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void innerConnect() {
        if (mWsUri == null || mBackground) {
            return;
        }
        if (mConnection == null) {
            mConnection = new WebSocketConnection("transfer", mContext);
        }
        try {
            mConnection.connect(mWsUri, new WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    if (mCallback != null) {
                        mCallback.onTransferStateChanged(true);
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    if (mCallback != null) {
                        mCallback.onTransferStateChanged(false);
                    }
                }
            }, null);
        } catch (WebSocketException e) {
            LogUtils.e(TAG, "transfer connect failed: " + e.getMessage());
        }
    }

    public void innerDisconnect(boolean byUser) {
        if (mConnection != null) {
            mConnection.cutOff();
            mConnection = null;
        }
    }

    public void disconnect() {
        innerDisconnect(true);
        mWsUri = null;
    }

    public void setBackground(boolean background) {
        if (mBackground == background) {
            return;
        }
        mBackground = background;
        if (background) {
            innerDisconnect(false);
        } else {
            innerConnect();
        }
    }
}
