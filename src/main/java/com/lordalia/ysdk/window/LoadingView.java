/*
 * Shows a full-screen, transparent, non-cancelable loading overlay, using the layout's
 * CircleLoadingView as its animation. The animation starts when the dialog is shown and stops when
 * it is dismissed, so it runs only while the overlay is visible. The back key does not close the
 * overlay. It opens a YTSTipsDialog asking whether to quit, and confirming finishes the hosting
 * Activity, if the context is one, then ends the process.
 */
package com.lordalia.ysdk.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lordalia.ysdk.utils.ResourceUtil;

/**
 * Description : 全屏loading界面
 */
public class LoadingView extends Dialog {

    private Context mContext;
    private CircleLoadingView mCircleLoadingView;



    public LoadingView(Context context) {
        // Uses a themed style looked up by name, unlike the other dialogs here, which use the
        // default dialog theme.
        super(context, ResourceUtil.getStyleId(context,"plugin_login_dialog_library"));
        mContext = context;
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
        View view = View.inflate(mContext, ResourceUtil.getLayoutId(context, "plugin_loading_ui"), null);
        mCircleLoadingView = (CircleLoadingView) view.findViewById(ResourceUtil.getId(context, "loading_anim"));
        setContentView(view);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The view is looked up by id and may be null if the layout lacks it, so both
                // listeners check for that before use.
                if(mCircleLoadingView!=null)
                mCircleLoadingView.start();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mCircleLoadingView!=null) {
                    mCircleLoadingView.stop();
                }
            }
        });
    }

    private long lastTime;

    @Override
    public void onBackPressed() {
        final YTSTipsDialog tipsDialog = new YTSTipsDialog(mContext);
        tipsDialog.setTitle("确定要退出游戏吗？");
        tipsDialog.setLeftBtn("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                if(mContext instanceof Activity){
                    ((Activity)mContext).finish();
                }
                // Ends the whole process immediately, not just the Activity finished above.
                System.exit(0);
            }
        });
        tipsDialog.setRightBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.show();
    }
}
