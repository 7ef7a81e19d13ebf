/*
 * A full-screen dialog that cannot be cancelled and shows the progress of the update package held
 * by the CheckUpdateDownloader singleton. MyHandler polls the downloader every DURATION ms until
 * progress reaches 100, and the speed and remaining time are averaged over SPEED_COUNT samples.
 * setStatus switches the buttons and labels between no network, mobile network, no storage,
 * downloading and complete. When the download is complete, the dialog starts the package installer
 * after 400 ms or when the install button is pressed. Dismissing the dialog stops the polling,
 * resets the downloader and reports how long the dialog was shown.
 */
package com.lordalia.ysdk.window;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.constant.UMEventKey;
import com.lordalia.ysdk.core.CheckUpdateDownloader;
import com.lordalia.ysdk.core.CheckUpdateDownloader.UpdateState;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.utils.NetworkUtils;
import com.lordalia.ysdk.utils.NetworkUtils.NetworkState;
import com.lordalia.ysdk.utils.ResourceUtil;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ComfirmDialog extends Dialog implements View.OnFocusChangeListener {
    private final MyHandler handler;
    private final InstallRunnable installRunnable;
    private ComfirmCallback callback;
    private Button btn_exist;
    private Button btn_go_on;
    private Button btn_clear_app;
    private TextView tv_progress;
    private ProgressBar pb_progress;
    private TextView tv_speed;
    private TextView tv_current_size;
    private TextView tv_total_size;
    private TextView tv_update_name;
    private Context context;
    /**
     * Stores the last value passed to setStatus.
     */
    private int status;
    private TextView tv_last_time;
    private PercentLinearLayout ll_btn_box;
    private ImageView iv_icon;
    private File apkFile;
    private TextView tv_update_title;
    private boolean hasComplete;
    private List<Float> speeds;
    private List<Float> currentSizes;
    /**
     * Byte count seen at the previous poll; the difference from it gives the bytes downloaded per
     * interval.
     */
    private float lastTimeSize = 0;
    private static final int SPEED_COUNT = 3;
    /**
     * Poll interval in milliseconds; the speed calculation also uses it as the length of one
     * sample.
     */
    private static final int DURATION = 331;
    private static final int UPDATE_PROGRESS = 0;
    public static final int NET_ERROR = 1;
    public static final int NO_STROAGE = 2;
    public static final int DOWNLOADING = 3;
    public static final int NET_MOBILE = 4;
    /**
     * Holds the same context as the context field.
     */
    private Context mContext;
    /**
     * Time of the last back press after completion, used to detect a second press within 2000 ms.
     */
    private long mExitTime;
    public static final int DOWNLOAD_COMPLETE = 5;//下载完成状态
    /**
     * Set when the dialog is shown; the dismiss listener subtracts it to get the time the dialog
     * stayed open.
     */
    private long startStay;
    private SDKInterface sdkInterface;
    public static final int SPEED_TIME = 6;

    public ComfirmDialog(Context context, ComfirmCallback callback) {
        super(context);
        mContext = context;
        // The cast fails when the host context does not implement SDKInterface; the Throwable is
        // swallowed and sdkInterface stays null.
        try {
            sdkInterface = (SDKInterface) context;
        } catch (Throwable e) {
        }
        this.callback = callback;
        this.context = context;
        speeds = new ArrayList<>();
        currentSizes = new ArrayList<>();
        handler = new MyHandler(this);
        installRunnable = new InstallRunnable();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        getWindow().setWindowAnimations(-1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        View view = View.inflate(context, ResourceUtil.getLayoutId(context, "layout_confirm"), null);
        setContentView(view);
        initView(view);
        initEvent();
        // Must run after initEvent: on Wi-Fi or Ethernet it calls performClick on btn_go_on, which
        // needs the listener already set.
        initNetStatus();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                startStay = System.currentTimeMillis();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the handler here also drops a pending auto-install and stops the
                // polling loop after the dialog is gone.
                endUpdate();
                int time = (int) (System.currentTimeMillis() - startStay);
                UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_stay_length", time);
            }
        });
    }

    private void initView(View root) {
        tv_progress = (TextView) root.findViewById(ResourceUtil.getId(context, "tv_progress"));
        tv_speed = (TextView) root.findViewById(ResourceUtil.getId(context, "tv_speed"));
        tv_current_size = (TextView) root.findViewById(ResourceUtil.getId(context, "tv_current_size"));
        tv_total_size = (TextView) root.findViewById(ResourceUtil.getId(context, "tv_total_size"));
        tv_update_name = (TextView) root.findViewById(ResourceUtil.getId(context, "tv_update_name"));
        tv_last_time = (TextView) root.findViewById(ResourceUtil.getId(context, "tv_last_time"));
        tv_update_title = (TextView) root.findViewById(ResourceUtil.getId(context, "tv_update_title"));
        btn_clear_app = (Button) root.findViewById(ResourceUtil.getId(context, "btn_clear_app"));
        btn_exist = (Button) root.findViewById(ResourceUtil.getId(context, "btn_exist"));
        btn_go_on = (Button) root.findViewById(ResourceUtil.getId(context, "btn_go_on"));
        pb_progress = (ProgressBar) root.findViewById(ResourceUtil.getId(context, "pb_progress"));
        ll_btn_box = (PercentLinearLayout) root.findViewById(ResourceUtil.getId(context, "ll_btn_box"));
        iv_icon = (ImageView) root.findViewById(ResourceUtil.getId(context, "iv_icon"));
        tv_update_name.setText(DeviceState.getAppName(mContext) + "（");
        Drawable appIcon = DeviceState.getAppIcon(mContext);
        if (appIcon != null) {
            iv_icon.setImageDrawable(appIcon);
        }
    }

    private void initNetStatus() {
        NetworkState networkState = NetworkUtils.getNetworkState(context);
        if (networkState == NetworkState.NETWORN_NONE) {
            setStatus(NET_ERROR);
        } else if (networkState == NetworkState.NETWORN_WIFI || networkState == NetworkState.ETHERNET) {
            setStatus(DOWNLOADING);
            // The click calls callback.goOn and starts polling; if callback is null, only the
            // analytics event fires and no polling starts.
            btn_go_on.performClick();
        } else {
            setStatus(NET_MOBILE);
        }
    }

    /**
     * 开始检测下载进度
     */
    private void startUpdate() {
        handler.sendEmptyMessage(UPDATE_PROGRESS);
    }

    /**
     * 停止下载
     */
    private void endUpdate() {
        // A null token removes every pending message and runnable, including the UPDATE_PROGRESS
        // poll and installRunnable.
        handler.removeCallbacksAndMessages(null);
        CheckUpdateDownloader.getInstance().resetState();
    }

    private void initEvent() {
        btn_exist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only when a callback exists; the event below is logged
                // either way.
                if (callback != null) {
                    callback.cancle();
                    dismiss();
                }
                UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_cancle_clicked");
            }
        });
        btn_go_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.goOn();
                    setStatus(DOWNLOADING);
                    startUpdate();
                }
                UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_go_on_clicked");
            }
        });
    }

    /**
     * 获取下载进度
     */
    public void getDownloadProgress() {
        UpdateState updateState = CheckUpdateDownloader.getInstance().getUpdateState();
        // Returns before progress changes, so while the downloader has no state the handler keeps
        // polling.
        if (updateState == null) {
            return;
        }
        // Also updates the public progress field, which MyHandler reads to decide whether to poll
        // again.
        int pro = progress = updateState.buildProgressInt();
        LOG.i("progress", pro + "");
        // Converts bytes to MB; for example, 52428800 bytes shows as "/50.00MB".
        float totalSize = updateState.fileLength / 1024f / 1024f;
        getCurrentSpeed(updateState);
        tv_total_size.setText("/" + formateSize(totalSize) + "MB");
        tv_progress.setText(pro + "%");
        pb_progress.setProgress(pro);

    }

    private void setLastTime(float lastTime) {
        tv_last_time.setText("预计还需要" + Global.lastTime((int) lastTime));
        LOG.i("剩余时间", lastTime + "");
    }

    /**
     * 获取平均速度
     */
    private void getCurrentSpeed(UpdateState updateState) {
        float currentSize = updateState.currentLength;
        float totalSize = updateState.fileLength;
        // lastTimeSize starts at 0, so the first sample counts all bytes downloaded before polling
        // began.
        float preSize = currentSize - lastTimeSize;
        lastTimeSize = currentSize;
        // Three deltas are collected; on the fourth call their average is used and that call's own
        // delta is dropped, so the speed, remaining time and size labels change about every fourth
        // poll.
        if (currentSizes.size() < SPEED_COUNT) {

            currentSizes.add(preSize);
        } else {
            float totalCurrentSize = 0;
            for (Float aFloat : currentSizes) {
                totalCurrentSize += aFloat;
            }
            currentSizes.clear();
            preSize = totalCurrentSize / SPEED_COUNT;
            LOG.i("wj", "preSize:" + preSize + " totalCurrentSize:" + totalCurrentSize);

            // Average bytes per 331 ms converted to KB/s; for example, 338944 bytes per sample is
            // 331 KB per 331 ms, which is 1000 KB/s.
            float speed = preSize / 1024f / DURATION * 1000;
            // Values above 1024 KB/s are shown in MB/s with two decimals.
            String speedSize = speed > 1024 ? formateSize(speed / 1024f) + "MB/s" : formateSize(speed) + "KB/s";
            tv_speed.setText(speedSize);
            // Remaining KB divided by KB/s gives seconds; at 1000 KB/s with 10240000 bytes left
            // this is 10000 / 1000 = 10.
            float lastTime = (totalSize - currentSize) / 1024f / speed;
            setLastTime(lastTime);

            tv_progress.setText(updateState.buildProgressInt() + "%");
            setDownloadSize(currentSize);
        }
    }


    private void setDownloadSize(float currentSize) {
        tv_current_size.setText(formateSize(currentSize / 1024f / 1024f) + "MB");
    }

    /**
     * Values that match none of the branches are only stored.
     */
    public void setStatus(int status) {
        this.status = status;
        // With no network, the spare button becomes a shortcut to the Wi-Fi settings and polling
        // stops.
        if (status == NET_ERROR) {
            ll_btn_box.setVisibility(View.VISIBLE);
            btn_clear_app.setVisibility(View.VISIBLE);
            btn_clear_app.setText("设置网络");
            btn_clear_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    context.startActivity(intent);
                }
            });
            tv_speed.setText("网络连接失败，请检查网络");
            btn_clear_app.setFocusable(true);
            tv_last_time.setVisibility(View.INVISIBLE);
            endUpdate();
        } else if (status == NET_MOBILE) {
            ll_btn_box.setVisibility(View.VISIBLE);
            btn_clear_app.setVisibility(View.GONE);
            tv_speed.setText("您正在使用移动网络");
            tv_last_time.setVisibility(View.INVISIBLE);
            endUpdate();
        } else if (status == NO_STROAGE) {
            tv_last_time.setVisibility(View.INVISIBLE);
            ll_btn_box.setVisibility(View.VISIBLE);
            btn_clear_app.setVisibility(View.GONE);
            btn_clear_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            endUpdate();
        } else if (status == DOWNLOADING) {
            tv_last_time.setVisibility(View.VISIBLE);
            ll_btn_box.setVisibility(View.INVISIBLE);
        } else if (status == DOWNLOAD_COMPLETE) {
            complete();
        }
    }

    private void complete() {
        // Stops polling first so that a queued poll cannot overwrite the final labels.
        handler.removeCallbacksAndMessages(null);
        // Enables the back-key exit handling in dispatchKeyEvent.
        hasComplete = true;
        getDownloadProgress();
        setDownloadSize(CheckUpdateDownloader.getInstance().getUpdateState().currentLength);
        tv_speed.setText("已完成");
        tv_update_title.setText("下载完成");
        tv_last_time.setVisibility(View.INVISIBLE);
        ll_btn_box.setVisibility(View.VISIBLE);
        btn_go_on.setVisibility(View.INVISIBLE);
        btn_exist.setVisibility(View.INVISIBLE);
        btn_clear_app.setVisibility(View.VISIBLE);
        btn_clear_app.setText("立即安装");
        btn_clear_app.setFocusable(true);
        btn_clear_app.setFocusableInTouchMode(true);
        btn_clear_app.requestFocus();
        // The installer opens on its own after 400 ms unless the button is pressed first.
        handler.postDelayed(installRunnable, 400);
        btn_clear_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the pending auto-install so that a press before the timer starts the
                // installer only once.
                handler.removeCallbacks(installRunnable);
                installNow();
            }
        });

    }

    public void setCompleteFile(File completeFile) {
        this.apkFile = completeFile;
    }

    /**
     * apkFile must be set through setCompleteFile before this runs.
     */
    @SuppressLint("NewApi")
    private void installNow() {
        Uri uri;
        // From API 24, file URIs cannot be passed to other apps, so a FileProvider content URI
        // with a read grant is used instead; the authority is the package name plus
        // ".fileprovider".
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        final Intent intent = new Intent();
        // NEW_TASK lets startActivity work even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Always two decimals; for example, 1.5 becomes "1.50".
     */
    private String formateSize(float size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(size);
    }

    /**
     * goOn is called when the user continues the download and cancle when they exit.
     */
    public interface ComfirmCallback {
        public void cancle();

        public void goOn();

        public void setting(int status);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled only on key-up after completion; otherwise it goes to Dialog, where
        // setCancelable(false) keeps it from closing the dialog.
        if (isShowing() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (hasComplete) {
                    exit();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void exit() {
        // mExitTime starts at 0, so the first press only shows the toast; a second press within
        // 2000 ms ends the whole process with System.exit.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }

    private class InstallRunnable implements Runnable {

        @Override
        public void run() {
            installNow();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Reports an analytics event when any of the three buttons gains focus.
        if (hasFocus) {
            if (view == btn_clear_app) {
                UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_clear_app_selected");
            } else if (view == btn_exist) {
                UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_cancle_selected");
            } else if (view == btn_go_on) {
                UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_go_on_selected");
            }
        }
    }

    /**
     * A static class with a weak reference, so queued messages do not keep a dismissed dialog in
     * memory; it uses the Looper of the thread that builds the dialog.
     */
    public static class MyHandler extends Handler {
        WeakReference<ComfirmDialog> weakReference;

        private MyHandler(ComfirmDialog dialog) {
            weakReference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    ComfirmDialog dialog = weakReference.get();
                    if (dialog != null) {
                        dialog.getDownloadProgress();
                        // Polling ends once progress is exactly 100; a collected dialog also ends
                        // the loop.
                        if (dialog.progress != 100) {
                            sendEmptyMessageDelayed(UPDATE_PROGRESS, DURATION);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Last progress from buildProgressInt, written by getDownloadProgress and read by MyHandler.
     */
    public int progress;
}
