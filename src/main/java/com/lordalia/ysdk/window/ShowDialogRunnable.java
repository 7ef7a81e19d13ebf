/*
 * Wraps a single LoadingView created at construction, so it must be built on a thread that can
 * create dialogs. Its run() shows the view only if it is not already visible, so posting it
 * repeatedly is harmless. dismissLoadingView skips dismissal while an Activity context is
 * finishing.
 */
package com.lordalia.ysdk.window;

import android.app.Activity;
import android.content.Context;

public class ShowDialogRunnable implements Runnable {

    private Context mContext;
    private LoadingView loadingView;

    public ShowDialogRunnable(Context context) {
        mContext = context;
        loadingView = new LoadingView(mContext);
    }

    @Override
    public void run() {
       if(!loadingView.isShowing()){
           loadingView.show();
       }
    }

    public void dismissLoadingView() {
        if(mContext instanceof Activity){
            if (!((Activity)mContext).isFinishing()){
                if (loadingView.isShowing()) {
                    loadingView.dismiss();
                }
            }
        }else {
            if (loadingView.isShowing()) {
                loadingView.dismiss();
            }
        }

    }
}
