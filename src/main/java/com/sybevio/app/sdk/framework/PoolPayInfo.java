/*
 * Mutable holder for the order details a game fills in before paying. PoolPayCreateOrder sends
 * every field as a request parameter, and all of them are strings.
 */
package com.sybevio.app.sdk.framework;

/**
 * 支付信息：游戏下单时填写。
 */
public class PoolPayInfo {
	/**
	 * A string, so the amount is sent as given, with no number formatting or rounding here.
	 */
	private String amount;
	private String productID;
	private String productName;
	private String serverID;
	private String serverName;
	private String roleID;
	private String roleName;
	/**
	 * Kept as text, unlike the int level that PoolReport takes for role events.
	 */
	private String roleLevel;
	/**
	 * Game data sent back unchanged in the order request.
	 */
	private String custom;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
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

	public String getCustom() {
		return custom;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}
}
