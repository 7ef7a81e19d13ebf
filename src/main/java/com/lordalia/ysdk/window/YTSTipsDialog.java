/*
 * Shows a full-screen prompt with a message and two buttons, for callers to fill in after
 * construction through setTitle, setLeftBtn and setRightBtn. Each button's own listener forwards
 * the click to the stored handler, if one is set, and does not dismiss the dialog, so handlers
 * must call dismiss themselves. The back key is ignored and the dialog is non-cancelable, so a
 * button press is the only way the user closes it.
 */
package com.lordalia.ysdk.window;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lordalia.ysdk.utils.ResourceUtil;

/**
 * Description :提示对话框
 */
public class YTSTipsDialog extends Dialog {
    private Context mContext;
    private TextView alert_dia_msg;
    private View.OnClickListener leftClick;
    private View.OnClickListener rightClick;
    private Button alert_dia_ok;
    private Button alert_dia_cancel;

    public YTSTipsDialog(Context context) {
        super(context);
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
        View view = View.inflate(mContext, ResourceUtil.getLayoutId(context, "yts_host_tip_dialog"), null);
        setContentView(view);
        initView(view);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Focus goes to the left (ok) button when shown, so key input lands on it first.
                alert_dia_ok.requestFocus();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    private void initView(View view){
        alert_dia_msg = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "alert_dia_msg"));
        alert_dia_ok = (Button) view.findViewById(ResourceUtil.getId(getContext(), "alert_dia_ok"));
        alert_dia_cancel = (Button) view.findViewById(ResourceUtil.getId(getContext(), "alert_dia_cancel"));
        // The forwarder reads leftClick at click time, so setLeftBtn works whether it is called
        // before or after show().
        alert_dia_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(leftClick!=null)
                    leftClick.onClick(v);
            }
        });
        alert_dia_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightClick!=null)
                    rightClick.onClick(v);
            }
        });
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) and does not override it: calls with a String
     * come here and set the message text, while a CharSequence argument still sets the window
     * title, which is disabled.
     */
    public void setTitle(String title){
        alert_dia_msg.setText(title);
    }

    /**
     * The left button is the alert_dia_ok view; a null listener leaves the button clickable with
     * no effect.
     */
    public void setLeftBtn(String text,View.OnClickListener onClickListener){
        this.leftClick = onClickListener;
        alert_dia_ok.setText(text);
    }

    /**
     * The right button is the alert_dia_cancel view; the same null rule applies.
     */
    public void setRightBtn(String text,View.OnClickListener onClickListener){
        this.rightClick = onClickListener;
        alert_dia_cancel.setText(text);
    }

    /**
     * Empty so the back key does nothing; together with setCancelable(false), this means only the
     * buttons' handlers can close the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
