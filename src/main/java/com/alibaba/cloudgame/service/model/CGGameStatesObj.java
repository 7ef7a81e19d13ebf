/*
 * Groups several game state objects in one list, which starts empty rather than null.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取游戏queue相关信息
 */
public class CGGameStatesObj  implements Serializable{
    public List<CGGameStateObj> mCGGameStateObjList = new ArrayList<>();
}
