/*
 * Mutable holder for a role's server and character details, plus a call type that says which role
 * event it describes; all values are strings.
 */
package com.sybevio.app.sdk.framework;

/**
 * 角色信息。callType："1" 进入游戏，"2" 退出，"3" 升级。
 */
public class PoolRoleInfo {
	private String callType;
	private String serverID;
	private String serverName;
	private String roleID;
	private String roleName;
	/**
	 * Held as text, while PoolReport.reportRoleDataEvent takes the level as an int, so moving a
	 * value between them needs parsing.
	 */
	private String roleLevel;

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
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
}
