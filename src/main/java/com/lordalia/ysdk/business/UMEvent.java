/*
 * Sends analytics events to both Umeng (MobclickAgent) and TalkingData, except numeric-value
 * events, which go to Umeng only. onEventValue picks the matching overload from which arguments
 * are set. setTalkingDataAccount uses TalkingData's own device ID as its account.
 */
package com.lordalia.ysdk.business;

import android.content.Context;
import android.text.TextUtils;

import com.lordalia.pay.virtual.utils.LOG;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 友盟事件上报
 */
public class UMEvent {
    public static final String YSDK_init="YSDK_init";
    public static final String YSDK_initSuccess="YSDK_initSuccess";
    public static final String YSDK_initFail="YSDK_initFail";

    /**
     * A du of -1 means no numeric value. Example: key "YSDK_init" with a null value, a null map
     * and du -1 calls onEvent(context, key). An empty key, a value together with a map, an
     * empty-string value, or a value combined with a du sends nothing.
     */
    public static void onEventValue(Context context, String key,String value, Map<String,String> map, int du){
        LOG.CC("onEventValue key = "+key+" value="+value+" map="+map+" du="+du);
        if(!TextUtils.isEmpty(key)&&value==null&&map==null&&du==-1){
            onEvent(context,key);
        }else if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value)&&map==null&&du==-1){
            onEvent(context,key,value);
        }else if(!TextUtils.isEmpty(key)&&value==null&&map!=null&&du==-1){
            onEvent(context,key,map);
        }else if(!TextUtils.isEmpty(key)&&value==null&&map!=null&&du!=-1){
            onEventValue(context,key,map,du);
        }
    }
    /**
     * 使用TalkingData的设备ID作为账户ID
     * @param context
     */
    public static void setTalkingDataAccount(Context context) {
        // Any Throwable is caught so an analytics failure never reaches the caller, and the
        // account is set only for a non-null ID.
        try {
            String deviceID = TalkingDataGA.getDeviceId(context);
            if (deviceID != null) {
                TDGAAccount.setAccount(deviceID);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
        TalkingDataGA.onEvent(eventId);

    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
        // TalkingData gets the label as a one-entry map keyed by the event ID.
        Map map = new HashMap();
        map.put(eventId, label);
        TalkingDataGA.onEvent(eventId, map);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
        TalkingDataGA.onEvent(eventId, params);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
        MobclickAgent.onEventValue(context, eventId, params, value);
    }


}
