/*
 * Shows a full-screen, non-cancelable dialog that polls the shared UpdateDownloader state every
 * DURATION milliseconds while it is visible, and draws a progress bar, sizes, download speed and
 * estimated time left. Showing the dialog starts the polling loop on MyHandler, and each poll
 * calls getDownloadProgress, which first calls getCurrentSpeed to update the speed and time
 * fields. Polling stops when progress reaches 100. At that point complete() switches the view to a
 * success state and dismisses the dialog one second later. Dismissing clears any pending messages
 * and reports how long the dialog stayed open.
 */
package com.lordalia.ysdk.window;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.constant.UMEventKey;
import com.lordalia.ysdk.core.UpdateDownloader;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.utils.ResourceUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadPluginDialog extends Dialog {
    private static final int UPDATE_PROGRESS = 0;
    private SDKInterface sdkInterface;
    public int progress;
    private TextView tv_progress;
    private TextView tv_speed;
    private TextView tv_current_size;
    private TextView tv_total_size;
    private TextView tv_last_time;
    private TextView tv_update_name;
    private Button btn_reset;
    private Button btn_exist;
    private Button btn_go_on;
    private ProgressBar pb_progress;
    private ImageView iv_icon;
    private Context mContext;
    private float lastTimeSize = 0;
    public static final int SPEED_TIME = 3;

    /**
     * 速度数组的长度
     */
    private  static final int SPEED_COUNT = 3;
    /**
     * Holds the last few per-poll byte deltas; once it has SPEED_COUNT of them, getCurrentSpeed
     * averages them and clears the list.
     */
    private List<Float> speeds;
    private List<Float> currentSizes;
    /**
     * Poll interval in milliseconds; the speed formula divides by it, so it must match the delay
     * passed to sendEmptyMessageDelayed.
     */
    private static final int DURATION = 331;
    /**
     * Guards complete() so the success state and its delayed dismiss are scheduled only once, even
     * if later polls still read 100.
     */
    private boolean hasComplete;

    public DownloadPluginDialog(Context context) {
        super(context);
        mContext = context;
        // sdkInterface stays null when the context is not an SDKInterface, and it is passed to the
        // stay-length event as it is.
        if (context instanceof SDKInterface) {
            sdkInterface = (SDKInterface) context;
        }
        speeds = new ArrayList<>();
        currentSizes = new ArrayList<>();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        getWindow().setWindowAnimations(-1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        View view = View.inflate(context, ResourceUtil.getLayoutId(context, "layout_download_plugin"), null);
        setContentView(view);
        initView(view);
        // The handler is built with no explicit Looper, so it binds to the constructing thread's
        // Looper; the dialog must be created on a thread that has one.
        handler = new MyHandler(this);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                handler.sendEmptyMessage(UPDATE_PROGRESS);
                // startStay is set here and not in the constructor, so the reported stay length
                // counts from when the dialog appears.
                startStay = System.currentTimeMillis();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing every callback and message stops the polling loop and any pending
                // complete() dismiss, so nothing touches the views after dismissal.
                handler.removeCallbacksAndMessages(null);
                // Milliseconds between show and dismiss, cast to int for the event call.
                int l = (int) (System.currentTimeMillis() - startStay);
                UMEventKey.onEvent(sdkInterface, "DOWNLOAD_PLUGIN_stay_length",l);
            }
        });
    }

    private void initView(View view) {
        tv_progress = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "tv_progress"));
        tv_speed = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "tv_speed"));
        tv_current_size = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "tv_current_size"));
        tv_total_size = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "tv_total_size"));
        tv_last_time = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "tv_last_time"));
        tv_update_name = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "tv_update_name"));
        btn_reset = (Button) view.findViewById(ResourceUtil.getId(getContext(), "btn_reset"));
        btn_exist = (Button) view.findViewById(ResourceUtil.getId(getContext(), "btn_exist"));
        btn_go_on = (Button) view.findViewById(ResourceUtil.getId(getContext(), "btn_go_on"));
        pb_progress = (ProgressBar) view.findViewById(ResourceUtil.getId(getContext(), "pb_progress"));
        iv_icon = (ImageView) view.findViewById(ResourceUtil.getId(getContext(), "iv_icon"));
        tv_update_name.setText(DeviceState.getAppName(mContext)+"资源（");
        Drawable appIcon = DeviceState.getAppIcon(mContext);

        if(appIcon!=null)
            iv_icon.setImageDrawable(appIcon);
    }

    private MyHandler handler;
    private long startStay;

    public static class MyHandler extends Handler {

        /**
         * A weak reference is used so queued messages do not keep the dialog reachable; once it is
         * collected, the loop ends silently.
         */
        WeakReference<DownloadPluginDialog> weakReference;

        private MyHandler(DownloadPluginDialog downloadFragment) {
            weakReference = new WeakReference<>(downloadFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == UPDATE_PROGRESS) {
                DownloadPluginDialog dialog = weakReference.get();
                if (dialog != null) {
                    dialog.getDownloadProgress();
                    // The next poll is scheduled only while progress is below 100, so the last
                    // rescheduling stops at the poll that reads 100.
                    if (dialog.progress != 100) {
                        sendEmptyMessageDelayed(UPDATE_PROGRESS, DURATION);
                    }
                }
            }
        }
    }

    public void getDownloadProgress() {
        UpdateDownloader.UpdateState updateState = UpdateDownloader.getInstance().getUpdateState();
        LOG.i("progress", updateState.buildProgressInt() + "");
        getCurrentSpeed(updateState);
        // Converts bytes to megabytes; for example, 52428800 becomes 50.00, so the view shows
        // "/50.00MB".
        float currentLength = updateState.fileLength / (1024 * 1024f);
        tv_total_size.setText("/"+formateSize(currentLength)+"MB");
        // Stores progress in the public field that MyHandler reads to decide whether to poll
        // again.
        pb_progress.setProgress(progress = updateState.buildProgressInt());
        if (updateState.buildProgressInt() == 100&&!hasComplete) {
            complete();
        }

    }

    private float totalCurrentSize;

    private void getCurrentSpeed(UpdateDownloader.UpdateState updateState) {
        float currentLength = updateState.currentLength;
        float totalLength = updateState.fileLength;

        // lastTimeSize starts at 0, so the first delta is everything downloaded before the dialog
        // was shown.
        float everySize = currentLength - lastTimeSize;
        lastTimeSize = currentLength;
        if (currentSizes.size() < SPEED_COUNT) {
            currentSizes.add(everySize);
        } else {
            Iterator<Float> iterator = currentSizes.iterator();
            while (iterator.hasNext()) {
                Float next = iterator.next();
                totalCurrentSize += next;
            }
            currentSizes.clear();
            float preSize = totalCurrentSize / SPEED_COUNT;
            LOG.i("wj", "preSize:"+preSize+" totalCurrentSize:"+totalCurrentSize);
            // Bytes per poll become KB/s: an average of 338944 bytes gives 338944 / 1024 / 331 *
            // 1000 = 1000 KB/s, which is shown as "1000.00KB/s".
            float speed = preSize / 1024 / DURATION * 1000;
            // Above 1024 KB/s the value switches to MB: 2000 KB/s shows as "1.95MB/s".
            if (speed > 1024) {
                tv_speed.setText(formateSize(speed / 1024) + "MB/s");
            } else {
                tv_speed.setText(formateSize(speed) + "KB/s");
            }
            // Remaining seconds equal remaining KB divided by KB/s: 10240000 bytes left at 1000
            // KB/s gives 10. A zero speed makes the float division Infinity, and the int cast in
            // setLastTime turns that into Integer.MAX_VALUE.
            setLastTime((totalLength - currentLength) / 1024 / speed);
            tv_progress.setText(updateState.buildProgressInt()+"%");
            tv_current_size.setText(formateSize(currentLength /(1024*1024))+"MB");

            // Reset so the next window of deltas sums from zero.
            totalCurrentSize = 0;
        }

    }

    private void setLastTime(float lastTime) {
        tv_last_time.setText("预计还需要"+ Global.lastTime((int) lastTime));
        LOG.i("剩余时间",lastTime+"");
    }

    private void complete() {
        hasComplete = true;
        tv_current_size.setText("更新成功");
        // The time and speed fields become INVISIBLE, which keeps their space, while the total
        // size becomes GONE and frees its space.
        tv_last_time.setVisibility(View.INVISIBLE);
        tv_speed.setVisibility(View.INVISIBLE);
        tv_total_size.setVisibility(View.GONE);
        // Posted on the same handler so the dismiss listener's removeCallbacksAndMessages cancels
        // it if the dialog closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        },1000);
    }

    private String formateSize(float size) {
        // The pattern always gives two decimals and at least one integer digit, for example 0.5
        // becomes "0.50".
        DecimalFormat df=new DecimalFormat("0.00");
        return df.format(size);
    }
}
