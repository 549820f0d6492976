/*
 * Mutable holder for a login's credentials and results. PoolLoginChecker reads token, timestamp
 * and openId into its request and fills sdkUserId from the server's reply.
 */
package com.sybevio.app.sdk.framework;

/**
 * 登录信息：渠道登录得到的凭证，经服务器校验后带上池用户 id（sdkUserId）交给游戏。
 */
public class PoolLoginInfo {
	private String token;
	/**
	 * Kept as a String and sent to the server exactly as set.
	 */
	private String timestamp;
	private String openId;
	private String custom;
	private String userName;
	private String other;
	/**
	 * Null until PoolLoginChecker's success callback sets it; optString gives "" when the reply
	 * has no userId.
	 */
	private String sdkUserId;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getCustom() {
		return custom;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getSdkUserId() {
		return sdkUserId;
	}

	public void setSdkUserId(String sdkUserId) {
		this.sdkUserId = sdkUserId;
	}
}
