package com.alibaba.cloudgame.base.global;

import com.alibaba.cloudgame.service.model.CGServiceClusterType;

/**
 * SDK 全局配置
 */
public class CGConfig {
    private static final CGConfig sInstance = new CGConfig();

    private CGServiceClusterType mServiceClusterType = CGServiceClusterType.CO_CONSTRUCTION_CLUSTER;

    public static CGConfig getInstance() {
        return sInstance;
    }

    public CGServiceClusterType getServiceClusterType() {
        return mServiceClusterType;
    }
}
