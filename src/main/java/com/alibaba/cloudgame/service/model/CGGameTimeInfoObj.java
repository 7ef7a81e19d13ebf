/*
 * Holds two predicted times as longs: when a script should run and when the game should start.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;

public class CGGameTimeInfoObj implements Serializable {
    // 预期几点钟运行脚本
    public long predictScriptTime;

    // 预期的启动时间
    public long predictStartTime;
}
