/*
 * Extends the television RTMP view with the same cloud-ID and pause handling as the RTC view.
 * lastCloudId goes into and out of a JSON ext param, and it is recovered from switchStreamTypeData
 * at stream preparation. It is then reported through sendProtoDataGameInfo at preparation and
 * again on type 1 responses. onStart and onStop record foreground or background state and pass it
 * to setTransferBack before delegating to the base class.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.utils.JsonUtil;
import com.eldero.cas.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class RtmpVideoView extends BaseTelevisionRtmpVideoView {
    private static final String TAG = "RtmpVideoView";

    public RtmpVideoView(Context context) {
        super(context);
    }

    public RtmpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RtmpVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onStart() {
        // The flag is updated and pushed before super.onStart, so the base start logic already
        // sees the view as foreground.
        isBackground = false;
        setTransferBack(isBackground);
        super.onStart();
    }

    @Override
    public void onStop() {
        // The view is marked as background before the base class stops.
        isBackground = true;
        setTransferBack(isBackground);
        super.onStop();
    }

    /**
     * 扩展的外部属性
     */
    @Override
    protected String getExtParam() {
        // Returns a JSON object holding lastCloudId under "lastCloudId", which setExtParam parses
        // back.
        Map<String, Object> map = new HashMap<>();
        LogUtils.d(TAG, "----sendProtoDataGameInfo lastCloudId:" + lastCloudId);
        map.put("lastCloudId", lastCloudId);
        return JsonUtil.getJsonObj(map).toString();
    }

    @Override
    protected void setExtParam(String extParam) {
        // An existing lastCloudId is kept. An incoming value is used only when none is held, and a
        // missing key yields null.
        if (TextUtils.isEmpty(lastCloudId) && extParam != null) {
            JSONObject json = JSONObject.parseObject(extParam);
            if (json != null) {
                lastCloudId = json.getString("lastCloudId");
                LogUtils.d(TAG, "----sendProtoDataGameInfo lastCloudId:" + lastCloudId);
            }
        }
    }

    @Override
    protected void internalPlayPreparation(int onPauseStatus, PlayStreamPayloadData playStreamPayloadData) {
        isStreamAddOk = true;
        // Recovers the ID from switchStreamTypeData's ext param under the same rule as
        // setExtParam.
        if (TextUtils.isEmpty(lastCloudId) && switchStreamTypeData != null && switchStreamTypeData.extParam != null) {
            JSONObject json = JSONObject.parseObject(switchStreamTypeData.extParam);
            if (json != null) {
                lastCloudId = json.getString("lastCloudId");
                LogUtils.d(TAG, "----sendProtoDataGameInfo lastCloudId:" + lastCloudId);
            }
        }
        // Called after recovery, so lastCloudId already holds any value found above.
        sendProtoDataGameInfo();
        // Status 2 leaves everything as is. Status 1 turns sound and video off. Any other value
        // calls cleanTimer.
        if (onPauseStatus != 2) {
            if (onPauseStatus == 1) {
                turnOffSound();
                turnOffVideo();
            } else {
                cleanTimer();
            }
        }
    }

    @Override
    public void onResponse(int type, String message) {
        // Type 1 responses report the game info again before the base class handles them.
        if (type == 1) {
            LogUtils.d(TAG, "----sendProtoDataGameInfo type:" + type + ",lastCloudId:" + lastCloudId);
            sendProtoDataGameInfo();
        }
        super.onResponse(type, message);
    }

}
