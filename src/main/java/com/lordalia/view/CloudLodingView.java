/*
 * Overlay that inflates a loading layout holding a CircleLoadingView. start() shows it, starts the
 * spinner and records the time; stop() hides it, stops the spinner and reports the elapsed seconds
 * through UMEvent as "loading_time".
 */
package com.lordalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lordalia.ysdk.business.UMEvent;
import com.xy51.yts.stream.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class CloudLodingView extends PercentRelativeLayout {

    private Context mContext;
    private View rootView;
    private CircleLoadingView loadingView;
    private long loadingTime;
    public CloudLodingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        rootView= LayoutInflater.from(mContext).inflate(R.layout.layout_cloud_loading,this,false);
        addView(rootView);
        initView(rootView);
    }

    private void initView(View rootView) {
        loadingView = (CircleLoadingView)rootView.findViewById(R.id.loading_anim);
    }

    public void start() {
        setVisibility(VISIBLE);
        loadingView.start();
        loadingTime = System.currentTimeMillis();
    }

    public void stop() {
        setVisibility(GONE);
        loadingView.stop();
        // loadingTime is 0 before start() and after a report, so a stop() without a start(), or a
        // second stop(), sends nothing.
        if (loadingTime > 0) {
            // Integer division truncates, e.g. 2500 ms is reported as "2".
            long time = (System.currentTimeMillis() - loadingTime) / 1000;
            UMEvent.onEvent(getContext(), "loading_time", String.valueOf(time));
            loadingTime = 0;
        }
    }


}
