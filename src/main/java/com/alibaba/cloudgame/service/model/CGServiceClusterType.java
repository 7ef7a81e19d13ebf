/*
 * Names the kinds of service cluster, each pairing an index from 1 to 4 with a description string
 * that getDesc returns.
 */
package com.alibaba.cloudgame.service.model;

public enum  CGServiceClusterType {
    CO_CONSTRUCTION_CLUSTER(1, "coopCluster"),
    SELF_BUILT_CLUSTER(2, "selfCluster"),
    CO_CONSTRUCTION_MUL_CLUSTER(3, "coopMulCluster"),
    CLUSTER_VERSION_2(4, "clusterVersion2");

    private String mDesc;

    private int mIndex;

    CGServiceClusterType(int serverClusterType, String desc) {
        this.mDesc = desc;
        this.mIndex = serverClusterType;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * Returns the fixed key "serverClusterType"; the result is the same whatever enum value
     * exists.
     */
    public static String getServiceCulsterKey() {
        return "serverClusterType";
    }
}
