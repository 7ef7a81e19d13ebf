package com.lordalia.ysdk.window;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lordalia.ysdk.model.UpdateInfo;
import com.lordalia.ysdk.utils.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Description : 商店更新提示界面
 */
public class UpdateFromStore extends Dialog{
    private Button btn_ok;
    private TextView tv_update_info;
    private UpdateInfo updateInfo;
    private UpdateFormStoreCallback callback;

    public interface UpdateFormStoreCallback{
        void ok();
    }

    /**
     * Constructor.
     *
     * @param context The {@link Context} in which the dialog should run. In particular, it
     *                uses the window manager and theme from this context to present its UI.
     */
    public UpdateFromStore(@NonNull Context context, UpdateFormStoreCallback callback) {
        // Store-update prompt with a single OK button. The theme is looked up by style name.
        super(context,ResourceUtil.getStyleId(context,"zxing_CaptureDialogTheme"));
        this.callback = callback;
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
        View view = View.inflate(context, ResourceUtil.getLayoutId(context, "layout_update_from_store"), null);
        setContentView(view);
        initView();
    }

    private void initView() {
        btn_ok = (Button) findViewById(ResourceUtil.getId(getContext(), "btn_ok"));
        tv_update_info = (TextView) findViewById(ResourceUtil.getId(getContext(), "tv_update_info"));

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an isForce of exactly "1" exits. A null updateInfo, empty isForce or any
                // other value runs the callback instead. When updateInfo is null, the first
                // operand is true, so getIsForce() is never dereferenced.
                if(!(updateInfo!=null&&!TextUtils.isEmpty(updateInfo.getIsForce()))||!updateInfo.getIsForce().equals("1")){
                    if (callback!=null){
                        callback.ok();
                    }
                    dismiss();
                }else {
                    dismiss();
                    // Forced path: the callback is not invoked, and the process ends right after
                    // dismissing.
                    System.exit(0);
                }
            }
        });
        // Focus is placed on OK so key or remote input lands on the only action.
        btn_ok.setFocusable(true);
        btn_ok.setFocusableInTouchMode(true);
        btn_ok.requestFocus();
    }

    /**
     * Needs the views from initView, so call it after construction. The note is URL-decoded as
     * UTF-8, e.g. "a%20b+c" -> "a b c". A malformed escape throws IllegalArgumentException and
     * leaves the text empty.
     */
    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        if (updateInfo != null) {
            String urlDecoder = "";
            try {
                if (!TextUtils.isEmpty(updateInfo.getNote())) {
                    urlDecoder = URLDecoder.decode(updateInfo.getNote(), "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            tv_update_info.setText(TextUtils.isEmpty(updateInfo.getNote())?"":urlDecoder);
        }
    }
}
