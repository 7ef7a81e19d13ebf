/*
 * Business helper contract: an open flag with a getter and setter, a settings screen shown on an
 * Activity, its ISV adapter and the slot response.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

import android.app.Activity;

import com.alibaba.cloudgame.service.model.CGHttpResponse;
import com.alibaba.cloudgame.service.protocol.CGISVProtocol;

public interface CGBizHelperProtocol {

    CGISVProtocol getBizHelperIsvAdapter();

    boolean isBizHelperOpen();

    void setBizHelperOpen(boolean open);

    void showBizHelperSetting(Activity mActivity);

    CGHttpResponse getSlotResponse();

}
