/*
 * Holds the current list of game controller objects, which starts as an empty ArrayList rather
 * than null.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CGGameDataObj implements Serializable{
    // 用于存放与游戏手柄（控制器）相关的数据
    public List<CGGameControllerObj> mCurrentControllerList = new ArrayList<>();
}
