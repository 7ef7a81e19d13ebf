/*
 * Abstract FrameLayout base that holds the state every video view subclass shares: both contexts,
 * the player and UI listeners, and the HTTP, WebSocket and message managers. Each constructor
 * calls the matching FrameLayout constructor and then stores the context and its application
 * context. Subclasses assign the managers and listeners and fill in the abstract hooks for UI
 * messages, callback payloads, live support, playback preparation and WebSocket traffic. The few
 * concrete methods are empty defaults or small parsing helpers.
 */
package com.privilin.hmcp.widgets.inner;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.IMessage;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.widgets.IHmcpVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public abstract class BaseIjkVideoView extends FrameLayout implements IHmcpVideoView {


    /**
     * mContext is the context the view was built with. mAppContext is its application context,
     * which lives as long as the process rather than as long as the view's Activity.
     */
    protected Context mContext, mAppContext;
    /**播放器监听器*/
    protected HmcpPlayerListener mListener;

    /**HTTP请求服务类*/
    protected HmcpRequest mRequestManager;
    /**WebSocket管理类*/
    protected IWebSocket mWebSocketManager;
    /**WsMessageManager*/
    protected IWsMessage mWsMessageManager;
    /**MessageManager*/
    protected IMessage mMessageManager;
    /**更新布局等其它信息的监听器*/
    protected HmcpUIListener uiListener;

    protected abstract void setSupportLiving(int type);

    protected abstract void UiMessageSend(String data);

    /**
     * This overload takes a numeric code and is separate from the single-argument form.
     * PlatformAbsIjkVideoView calls the single-argument form with a string that getCallbackData
     * has already built from a code and a message.
     */
    protected abstract void UiMessageSend(int code, String data);

    protected abstract String getCallbackData(int code, String msg);

    public BaseIjkVideoView(@NonNull Context context) {
        super(context);
        mContext = context;
        // Each constructor repeats these two assignments so that both context fields are set
        // however the view is inflated or created.
        mAppContext = mContext.getApplicationContext();
    }

    public BaseIjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAppContext = mContext.getApplicationContext();
    }

    public BaseIjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mAppContext = mContext.getApplicationContext();
    }


    /**
     * FrameLayout's four-argument constructor exists only from API 21, so this constructor carries
     * the same level.
     */
    @TargetApi(21)
    public BaseIjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mAppContext = mContext.getApplicationContext();
    }

    /*************************** Start of RealTime inner interface ***********************************/
    protected abstract void internalPlayPreparation(int count, PlayStreamPayloadData payloadData);

    //发送piped信息
    protected abstract void sendWsMessageRecord(byte[] buffer);

    //处理服务端发来的输入消息
    protected abstract void onInputMessageWsServer(String data);

    /**
     * An empty default. Subclasses that run an access timer can override it, and others can leave
     * it alone.
     */
    protected void cleanTimerNoAccess() {

    }
    /*************************** End of RealTime inner interface ***********************************/

    /*************************** Start of cloudgame inner interface ***********************************/
    //获取当前状态信息的方法
    protected abstract String currentStatusInfo();
    /*************************** End of cloudgame inner interface ***********************************/

    /*************************** Start of Compatible inner interface ***********************************/
    protected String getExtParam(){
        // The map is always null, so the result is whatever JsonUtil.toJsonString returns for a
        // null map. setExtParam below ignores its input, so the pair stores nothing.
        Map<String, Object> map = null;
        return JsonUtil.toJsonString(map);
    }
    protected void setExtParam(String str){

    }
    /*************************** End of Compatible inner interface ***********************************/

    /********************************* Start of protectado ***************************************/
    /**
     * 解析分享链接
     *
     * @param json 分享链接数据，json格式
     * @return 有效分享链接
     */
    protected String parseShare(String json) {
        // Stays null if parsing fails. If the text parses, optString returns an empty string when
        // "link" is absent. For example, {"link":"abc"} returns "abc", {} returns "", and "not
        // json" returns null.
        String shortcutUrl = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            shortcutUrl = jsonObject.optString("link");
        } catch (JSONException e) {
            // The parse error is printed and swallowed, so callers see only the null result.
            e.printStackTrace();
        }
        return shortcutUrl;
    }
    /*************************** End of protectado ***********************************/
}
