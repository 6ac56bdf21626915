/*
 * Plain mutable holder for one game role, filled by the game and read by GameRoleApi. createRole
 * reads the server, role, vip, level and party fields. uploadGameRecord reads the server and role
 * fields plus type, data and ext. vip and level are strings and are sent unchanged.
 */
package com.velritec.fgsdk.module.gamerole;

public class RoleInfo {

    private String uid;
    private int sortIndex;
    /**
     * serverId and roleId are among the four fields covered by the request signature in both
     * upload methods.
     */
    private String serverId;    // 服务器区服Id
    private String serverName;  // 服务名
    private String roleId;      // 角色id
    private String roleName;    // 角色 名称
    private String vip;         // vip等级
    private String level;       // 等级
    private String partyName;   // 所在帮会名称
    /**
     * Stays 0 when setType is never called, and uploadGameRecord sends it as a JSON number.
     */
    private int type;           // 记录类型
    private String data;        // 记录数据
    private String ext;         // 自定义上传数据字段

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }
}
