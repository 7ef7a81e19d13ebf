package com.calbetra.agileplugin.update;

import com.calbetra.agileplugin.entity.PluginStatus;

/**
 * Each finished check ends in one call here. Success statuses are 0 (current), 1 (downloaded), 2
 * (rolled back to previous) and 3 (reset to base).
 */
public interface UpdateCallback {
    /**
     * 更新成功
     *
     * @param status 更新状态
     */
    void onSuccess(PluginStatus status);

    /**
     * 更新失败
     *
     * @param status 更新状态
     */
    void onError(PluginStatus status);

}
