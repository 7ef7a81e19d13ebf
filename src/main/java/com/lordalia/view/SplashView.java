/*
 * Shows a splash image for five seconds, then hides itself and calls the optional TimeOutListener.
 * The constructor inflates the layout, reads the app id and channel, and, outside the layout
 * editor, has SplashLoader fill the image view using a directory built from those two values. The
 * directory is in internal app files when external storage is not mounted or the channel is
 * "tianhua", otherwise on external storage.
 */
package com.lordalia.view;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lordalia.ysdk.business.SplashLoader;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.xy51.yts.stream.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.io.File;

public class SplashView extends PercentRelativeLayout {
    /**
     * How long the splash stays visible, in milliseconds.
     */
    private final static int DURATION = 5000;

    private Context mContext;
    private View rootView;
    private ImageView iv_splash_view;
    private String mAppId;
    private String mChannel;
    private TimeOutListener timeOutListener;

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_cloud_splash, this, false);
        addView(rootView);
        initView(rootView);
    }

    public void initView(View rootView) {
        iv_splash_view = (ImageView) rootView.findViewById(R.id.iv_splash_view);
        // App id and channel must be set before initSplashImageView, since the path and the loader
        // call use them.
        mAppId = String.valueOf(ApiConstant.getAppid(mContext));
        mChannel = ChannelUtils.getXiaoYSDKChannel(mContext);
        // In the layout editor preview neither the loader nor the timer runs.
        if (!isInEditMode()) {
            initSplashImageView();
        }
    }

    public void initSplashImageView() {
        iv_splash_view.setVisibility(View.VISIBLE);
        SplashLoader.getInstance(mContext,
                getSpViewExtPath(mContext))
                .setImage(iv_splash_view,
                        String.valueOf(mAppId), mChannel);
        // The listener is read only when the timer fires, so one set any time within the five
        // seconds is still called.
        iv_splash_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                if (timeOutListener != null) {
                    timeOutListener.onFinish();
                }
            }
        }, getDuration());
    }

    /**
     * 外部存储未挂载或天华渠道时使用内部存储
     */
    public boolean useInteriorStorage() {
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            return true;
        }

        if (mChannel.equals("tianhua")) {
            return true;
        }

        return false;
    }

    public String getSpViewExtPath(Context ctx) {
        String path;
        if (useInteriorStorage()) {
            path = ctx.getFilesDir().getAbsolutePath();
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // Channel and app id are joined with no separator, e.g. channel "abc" and id "12" give
        // ".../abc12".
        return path + File.separator + mChannel + mAppId;
    }

    public void setTimeOutListener(TimeOutListener listener) {
        this.timeOutListener = listener;
    }

    public interface TimeOutListener {
        public void onFinish();
    }

    private int getDuration() {
        return DURATION;
    }
}
