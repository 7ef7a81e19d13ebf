/*
 * Third-party login and binding by account type: log in from an Activity, show a bind dialog, and
 * query bind status once or in a delayed repeating loop, which can then be cancelled.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

import android.app.Activity;

public interface ThirdPartyLoginProtocol {

    void onDestory();

    void loginThirdparty(Activity activity, OutAccountType accountType);

    void queryBindSatus(OutAccountType accountType);

    void bindWithDialog(Activity activity, OutAccountType accountType,
                                                  String scene);

    void loopQueryBindSatus(OutAccountType accountType,
                                                      long delay, int repeatTime);

    void cancelQueryLoop();
}
