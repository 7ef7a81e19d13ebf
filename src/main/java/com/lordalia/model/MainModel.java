package com.lordalia.model;

import android.content.Context;

import com.lordalia.net.ApiConstant;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.core.ApiContext;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 云游主界面的接口：新用户配置、游戏爆满（排队）、华为云手机实例、退出排队
 */
public class MainModel {
    private static final String TAG = "MainModel";
    private Context context;

    public MainModel(Context context) {
        this.context = context;
    }

    //是否为新用户：{status, code, message, data:{passDay, status}}
    public void loadNewGameUserConfig(int appId, StringCallback callback) {
        Map<String, String> maps = new HashMap<>();
        maps.put("appId", String.valueOf(appId));
        maps.put("channel", ChannelUtils.getChannelWithAsset(context));
        post(ApiConstant.NEW_USER_CONFIG, maps, callback);
    }

    //游戏是否爆满：{code, status, message, data:{queryTime}}
    public void loadGameFull(int appId, String sdkType, String packageName, StringCallback callback) {
        Map<String, String> maps = new HashMap<>();
        maps.put("appId", String.valueOf(appId));
        maps.put("channel", ChannelUtils.getChannelWithAsset(context));
        maps.put("sdkType", sdkType);
        maps.put("packageName", packageName);
        post(ApiConstant.GAME_FULL, maps, callback);
    }

    //申请云手机：{code, status, data:{instanceStatus, ip, port, sessionId, ticket, aesKey, authTs}}
    public void getCloudData(Map<String, String> maps, final RequestCallback<String> callback) {
        post(ApiConstant.CLOUD_DATA, maps, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.fail(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                callback.success(response, "");
            }
        });
    }

    //退出排队：{code, status, message, data:true}
    public void postExitQueue(Map<String, String> maps, final RequestCallback<Boolean> callback) {
        post(ApiConstant.EXIT_QUEUE, maps, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.fail(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 200 && object.getInt("status") == 1) {
                        callback.success(object.getBoolean("data"), object.optString("message"));
                    } else {
                        callback.fail(object.optString("message"));
                    }
                } catch (Exception e) {
                    callback.fail(e.getMessage());
                }
            }
        });
    }

    private void post(String url, Map<String, String> maps, StringCallback callback) {
        LOG.i(TAG, url + " params : " + maps);
        OkHttpUtils.post().url(url).params(maps).headers(ApiContext.getHeaders(context)).build().execute(callback);
    }
}
