package com.alibaba.cloudgame.service.model;

import java.io.Serializable;

/**
 * @note 指示当前排队对象
 */
public class CGInstanceQueueObj implements Serializable {

    // 机器型号
    public String specName;

    // 该型号机器排队人数
    public int userBefore;
    /**
     * The VIP counterpart of userBefore for this spec.
     */
    public int vipUserBefore;

    // 该类型并发数量
    public int concurrency;

    // 该类型游戏并发
    public int gameConcurrency;

    // 区域
    public String regionId;

    // 实例Id
    public String instanceId;

    // 限制的VIP登记
    public int userLevel;
}
