/*
 * Factory that builds a BaseStickViewModel stick view for a given Context.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

import android.content.Context;

import com.alibaba.cloudgame.service.model.gamepad.BaseStickViewModel;

public interface IStickViewConfigFactory {
    BaseStickViewModel createView(Context context);
}
