/*
 * Plain mutable carrier for the role data the game submits; fields stay 0 or null until set, and
 * XinDongSDK.submitExtraData copies each one into the pool SDK's role record.
 */
package com.raldeto.sdk;

/**
 * 游戏提交的角色数据。
 */
public class UserExtraData {
    /**
     * Values for dataType; XinDongSDK maps them to the pool SDK's call types and sends any other
     * value as the exit type.
     */
    public static final int TYPE_ENTER_GAME = 1;
    public static final int TYPE_LEVEL_UP = 2;
    public static final int TYPE_EXIT_GAME = 3;

    /**
     * Defaults to 0, which matches none of the TYPE_ constants.
     */
    private int dataType;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
