/*
 * Receives WeChat login results. onCreate and onNewIntent hand the incoming intent to the WeChat
 * API object, which calls back onResp on this handler. onResp forwards the response to SdkHelper
 * when SDKCore has a plugin interface, shows a toast on failure, reports to the statically
 * registered WXLoginLisntener, and finishes the activity in every branch. The listener gets the
 * authorization code on success and "-1" otherwise.
 */
package com.lordalia.ysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lordalia.ysdk.business.SdkHelper;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.pay.virtual.utils.LOG;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXBaseActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so one listener is shared by all instances and kept until replaced; it must be set
     * before this activity runs for the result to be delivered.
     */
    private static WXLoginLisntener mWxLoginLsn;

    public static void setWXLoginLisntener(WXLoginLisntener wxLoginLsn) {
        mWxLoginLsn = wxLoginLsn;
    }

    private IWXAPI api;

    private BaseResp resp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off signature checking in the WeChat SDK.
        api = WXAPIFactory.createWXAPI(this, ApiConstant
                .getWeiChatAppId(this), false);

        // handleIntent parses the intent and calls onReq or onResp here.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (SDKCore.pluginInterface != null) {
            SdkHelper.requsetWxLoginInfo(this, resp);
            LOG.i("SDKCore.requsetWxLoginInfo", "requsetWxLoginInfo22");
        }
        int code = resp.errCode;
        switch (code) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                if (mWxLoginLsn != null) {
                    mWxLoginLsn.onWxLoginCompleted(true, "-1");
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消授权", Toast.LENGTH_SHORT).show();
                if (mWxLoginLsn != null) {
                    mWxLoginLsn.onWxLoginCompleted(true, "-1");
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                LOG.i("SDKCore.requsetWxLoginInfo", "requsetWxLoginInfo11");
                // Success is treated as a login reply; its code is the authorization code passed
                // on.
                String _code = ((SendAuth.Resp) resp).code;
                if (mWxLoginLsn != null) {
                    mWxLoginLsn.onWxLoginCompleted(true, _code);
                }
                finish();
                break;
            // Any other error code ends as a failure with "-1".
            default:
                Toast.makeText(this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                if (mWxLoginLsn != null) {
                    mWxLoginLsn.onWxLoginCompleted(true, "-1");
                }
                finish();
                break;
        }
    }

    public interface WXLoginLisntener {
        public void onWxLoginCompleted(boolean isWxLogin, String wxCode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent; the activity finishes right after
        // handling it.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }
}
