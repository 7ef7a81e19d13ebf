package com.lordalia.ysdk.model;

import java.io.Serializable;

/**
 * 游戏角色信息
 */
public class GameAccount implements Serializable {
    private String roleName;
    private String roleId;
    private String serverId;
    private String serverName;

    public GameAccount(String roleName, String roleId, String serverId, String serverName) {
        this.roleName = roleName;
        this.roleId = roleId;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return "GameAccount{roleName='" + roleName + "', roleId='" + roleId + "', serverId='" + serverId
                + "', serverName='" + serverName + "'}";
    }
}
