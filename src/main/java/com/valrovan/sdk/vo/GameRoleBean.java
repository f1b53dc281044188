/*
 * Plain holder for the role id, server id and report type that the game passes to setRoleData.
 */
package com.valrovan.sdk.vo;

/**
 * 游戏角色信息，type为上报类型（"3"：进入游戏提交数据）
 */
public class GameRoleBean {

    private String roleid;
    private String server_id;
    /**
     * Stored as a string, so a value such as "3" is kept as text.
     */
    private String type;

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
