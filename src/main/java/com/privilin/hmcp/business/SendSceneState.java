package com.privilin.hmcp.business;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.R;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.CountlyUtil;

/**
 * Scene messages of the start chain for the app: {"id":scene,"extra_info":...} through onSceneChanged.
 */
public class SendSceneState {

    public static void startPlayingTitles(Context context, HmcpPlayerListener listener) {
        send(context, listener, R.string.privilin_hmcp_scene_start, "");
    }

    public static void startWait(Context context, HmcpPlayerListener listener) {
        send(context, listener, R.string.privilin_hmcp_scene_wait, "");
    }

    public static void needWait(Context context, HmcpPlayerListener listener) {
        send(context, listener, R.string.privilin_hmcp_scene_wait, "");
    }

    public static void firstFrameArrival(Context context, HmcpPlayerListener listener) {
        send(context, listener, R.string.privilin_hmcp_scene_play, "");
    }

    public static void speedTestStart(Context context, HmcpPlayerListener listener) {
        send(context, listener, R.string.privilin_hmcp_scene_progress, "");
    }

    public static void speedTestCompleted(Context context, HmcpPlayerListener listener, float speed) {
        JSONObject extra = new JSONObject();
        extra.put(context.getString(R.string.privilin_hmcp_scene_cur_rate), speed);
        send(context, listener, R.string.privilin_hmcp_scene_result, extra.toJSONString());
    }

    public static void networkCuts(HmcpPlayerListener listener, NetWorkState state) {
        CountlyUtil.recordEvent("13507", state.name());
        if (listener != null) {
            JSONObject scene = new JSONObject();
            scene.put("id", "network_off");
            scene.put("extra_info", state.name());
            listener.onSceneChanged(scene.toJSONString());
        }
    }

    public static void exchangeControlSuccess(Context context, HmcpPlayerListener listener) {
        exchangeControl(context, listener, "success");
    }

    public static void exchangeControlFail(Context context, HmcpPlayerListener listener) {
        exchangeControl(context, listener, "fail");
    }

    public static void exchangeControlOtherFail(Context context, HmcpPlayerListener listener) {
        exchangeControl(context, listener, "other_fail");
    }

    public static void exchangeControlRestoreSuccess(Context context, HmcpPlayerListener listener) {
        exchangeControl(context, listener, "restore_success");
    }

    public static void exchangeControlRestoreFail(Context context, HmcpPlayerListener listener) {
        exchangeControl(context, listener, "restore_fail");
    }

    private static void exchangeControl(Context context, HmcpPlayerListener listener, String result) {
        JSONObject extra = new JSONObject();
        extra.put(context.getString(R.string.privilin_hmcp_scene_result), result);
        send(context, listener, R.string.privilin_hmcp_scene_method, extra.toJSONString());
    }

    private static void send(Context context, HmcpPlayerListener listener, int sceneRes, String extraInfo) {
        String scene = context.getString(sceneRes);
        CountlyUtil.recordEvent("13505", scene);
        if (listener == null) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put(context.getString(R.string.privilin_hmcp_scene_id), scene);
        json.put(context.getString(R.string.privilin_hmcp_scene_extra_info), extraInfo);
        listener.onSceneChanged(json.toJSONString());
    }
}
