package com.lordalia.ysdk.window.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.ResourceUtil;

/**
 * 用户协议与隐私政策：同意后继续，拒绝则退出
 */
public class UserInformationDialog extends Dialog {
    private static final String SP_NAME = "user_information";
    private static final String KEY_AGREE = "agree";

    private Button btAgree;

    public UserInformationDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(ResourceUtil.getLayoutId(context, "dialog_user_information"));
        btAgree = (Button) findViewById(ResourceUtil.getId(context, "bt_information_agree"));
        findViewById(ResourceUtil.getId(context, "bt_information_refuse")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        View.OnClickListener showAgreement = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgreement(((TextView) v).getText());
            }
        };
        findViewById(ResourceUtil.getId(context, "tv_user_agreement")).setOnClickListener(showAgreement);
        findViewById(ResourceUtil.getId(context, "tv_user_privacy")).setOnClickListener(showAgreement);
    }

    private void showAgreement(CharSequence title) {
        Dialog dialog = new Dialog(getContext());
        dialog.setTitle(title);
        dialog.setContentView(ResourceUtil.getLayoutId(getContext(), "layout_user_agreement"));
        WebView webView = (WebView) dialog.findViewById(ResourceUtil.getId(getContext(), "wb_agreement"));
        webView.loadUrl(ChannelUtils.getPrivacyWithAsset(getContext()));
        dialog.show();
    }

    public void setPositiveButton(View.OnClickListener listener) {
        btAgree.setOnClickListener(listener);
    }

    public static boolean informationAgree(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREE, false);
    }

    public static void saveUserInformation(Context context, boolean agree) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREE, agree).apply();
    }
}
