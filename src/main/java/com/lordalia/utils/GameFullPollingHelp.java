/*
 * Polls a server to decide whether the game may start or the player must be shown a "full" notice.
 * startPolling schedules periodic loadGameFull calls delivered on the main thread. Each response
 * first cancels that schedule, then tells the listener to start, shows a dialog, or, for a 204/2
 * reply, shows the dialog and restarts polling with the server's queryTime as the new period. Any
 * request or parsing failure falls back to starting the game. The listener and package name live
 * on the one shared instance and are read at each request.
 */
package com.lordalia.utils;

import android.content.Context;

import com.lordalia.model.GameFullData;
import com.lordalia.model.MainModel;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 游戏爆满轮询请求
 */
public class GameFullPollingHelp {

    //轮询间隔时间
    private int RESULT_POLLING_TIME = 60;
    private Context context;
    private MainModel mainModel;
    private String packageName;
    private GameFullData fullData;
    /**
     * Handle of the running interval; null before the first start and after stopPolling.
     */
    private Subscription subscription;
    private OnGameFullListener gameFullListener;
    private static GameFullPollingHelp instance;

    /**
     * Only the first call builds the instance; later calls return it and ignore their arguments,
     * including a different MainModel.
     */
    public static GameFullPollingHelp getInstance(Context context,MainModel mainModel) {
        if (instance == null) {
            // The application context is kept so the long-lived singleton does not hold an
            // Activity.
            instance = new GameFullPollingHelp(context.getApplicationContext(),mainModel);
        }
        return instance;
    }

    private GameFullPollingHelp(Context context, MainModel mainModel) {
        this.context = context;
        this.mainModel = mainModel;
    }

    //启动轮询
    public void startPolling() {
        LOG.CC("游戏分实例 periodTime ： " + RESULT_POLLING_TIME);
        // interval waits one full period before its first tick, so with the default 60 the first
        // request goes out 60 seconds after start; the period is read only here, so a new
        // queryTime takes effect on the next startPolling.
        subscription = Observable.interval(RESULT_POLLING_TIME, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Ticks keep firing requests until a response or error calls stopPolling.
                        loadGameFull();
                    }
                });
    }


    // 游戏爆满加载
    public void loadGameFull() {
        int appid = ApiConstant.getAppid(context);
        String sdkType = PreferenceUitl.getInstance(context).getString("sdkType", "");
        // A missing key yields the "" default, so both absent and empty values end up as "hmy".
        if (sdkType.isEmpty()) {
            sdkType = "hmy";
        }
        mainModel.loadGameFull(appid, sdkType, packageName, new StringCallback() {
            // A network failure does not block the player: the listener is told to start and
            // polling ends.
            @Override
            public void onError(Call call, Exception e, int id) {
                LOG.CC("游戏分实例，游戏爆满加载出错 " + e.toString());
                if (gameFullListener != null) {
                    gameFullListener.start();//请求结果异常，直接启动游戏
                }
                stopPolling();//关闭轮询
            }

            @Override
            public void onResponse(String response, int id) {
                LOG.CC("游戏分实例，游戏爆满加载成功 ： " + response);
                // Polling is cancelled before parsing so every branch starts from a stopped state;
                // only the 204/2 branch restarts it.
                stopPolling();//关闭轮询
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    JSONObject jsonObject = object.getJSONObject("data");
                    // queryTime is read before the code is checked, so a reply without
                    // data.queryTime throws into the catch and starts the game even for a 204.
                    // Example: queryTime 30 makes the next round tick every 30 seconds.
                    RESULT_POLLING_TIME = jsonObject.getInt("queryTime");
                    fullData = new GameFullData(code, status, message);
                    LOG.CC("游戏分实例爆满 fullData : " + fullData.toString());
                    // 200/1 lets the game start; 204/2 shows the dialog and keeps polling; any
                    // other pair shows the dialog and leaves polling stopped.
                    if (code == 200 && status == 1) {
                        if (gameFullListener != null) {
                            gameFullListener.start();//可以启动游戏
                        }
                    } else if (code == 204 && status == 2) {
                        if (gameFullListener != null) {
                            gameFullListener.showDialog(fullData);//弹框提示
                        }
                        startPolling();//启动轮询
                    } else {
                        if (gameFullListener != null) {
                            gameFullListener.showDialog(fullData);  //弹框提示
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing field lands here, and starting the game is the
                    // fallback.
                    e.printStackTrace();
                    if (gameFullListener != null) {
                        gameFullListener.start();//请求结果异常，直接启动游戏
                    }
                }
            }
        });
    }

    public void setPackName(String packName) {
        this.packageName = packName;
    }

    public void setOnGameFullListener(OnGameFullListener listener) {
        gameFullListener = listener;
    }

    //取消轮询
    public void stopPolling() {
        // Once the field is null, repeated calls do nothing.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * showDialog can be called again on every 204/2 round, since each round reports its own
     * result.
     */
    public interface OnGameFullListener {
        //可以直接启动游戏
        void start();

        //根据结果弹框提示
        void showDialog(GameFullData data);
    }

}
