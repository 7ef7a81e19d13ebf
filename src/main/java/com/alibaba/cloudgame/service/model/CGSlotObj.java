/*
 * Maps a queue slot reply through fastjson, binding each field to the JSON key of its own name. It
 * holds the game id, slot state, display cap, total and in-game counts of users and VIP users
 * ahead, and a time-to-live before refetching. It also holds when waiting ends and the queue
 * entries for each instance.
 */
package com.alibaba.cloudgame.service.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * @note slot 游戏slot 信息
 */
public class CGSlotObj implements Serializable {

    /**
     * Codes for slotstate: 1 waiting, 2 dispatched, 3 cancelled, 4 stopped.
     */
    public static int STATE_WAITING = 1;
    public static int STATE_DISPATCHEDG = 2;
    public static int STATE__CANCEL = 3;
    public static int STATE_STOPED = 4;

    /**
     * 混服游戏Id
     */
    @JSONField(name =  "mixGameId")
    public String mixGameId;

    /**
     * slot状态
     */
    @JSONField(name =  "slotstate")
    public int slotstate;

    /**
     * 最大显示的排队人数，-1 代表无限制
     */
    @JSONField(name =  "maxUsersBefore")
    public int maxUsersBefore;

    /**
     * 总的排队人数
     */
    @JSONField(name =  "usersBefore")
    public int usersBefore;

    /**
     * 游戏中排队人数
     */
    @JSONField(name =  "usersBeforeInGame")
    public int usersBeforeInGame;

    /**
     * 总的VIP排队人数
     */
    @JSONField(name =  "vipUserBefore")
    public int vipUserBefore;

    /**
     * 游戏中VIP排队人数
     */
    @JSONField(name =  "vipUserBeforeInGame")
    public int vipUserBeforeInGame;

    /**
     * slot有效期，再次获取的时间
     */
    @JSONField(name =  "ttl")
    public int ttl;

    /**
     * 结束排队的时间, -1 为系统计算
     */
    @JSONField(name =  "timeToWait")
    public long timeToWait;

    /**
     * 可申请的游戏实例Id信息
     */
    @JSONField(name =  "instanceQueue")
    public List<CGInstanceQueueObj> instanceQueue;

}
