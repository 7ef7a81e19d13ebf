/*
 * Overrides toMainActivity to start the main activity intent registered with YTSSDKImpl, or to
 * show a long toast asking for one when none is set.
 */
package com.lordalia.ysdk.activity;

import android.content.Intent;
import android.widget.Toast;

import com.lordalia.ysdk.api.YTSSDKImpl;
import com.lordalia.pay.virtual.utils.LOG;

public class FlashScreenActivity extends SplashScreen2Activity {
    @Override
    public void toMainActivity() {
        Intent mainIntent = YTSSDKImpl.getInstance().getCPMainActivity();
        LOG.i("toMainActivity", mainIntent + "");
        if (mainIntent != null) {
            startActivity(mainIntent);
        } else {
            Toast.makeText(this, "请设置MainActivity后，重试", Toast.LENGTH_LONG).show();
        }
    }
}
