package com.sybevio.app.sdk.framework;

import android.content.Context;

/**
 * 向池服务器上报事件。
 */
public class PoolReport {
	public static final String ENTERGAME = "enterGame";
	public static final String ROLE_UPGRADE = "roleUpgrade";

	public static void init(Context context) {
		throw new UnsupportedOperationException("part E");
	}

	public static boolean isFirstStart(Context context) {
		throw new UnsupportedOperationException("part E");
	}

	public static void reportOpen() {
		throw new UnsupportedOperationException("part E");
	}

	public static void reportOpenSDK() {
		throw new UnsupportedOperationException("part E");
	}

	public static void reportEventWithEventType(String eventType) {
		throw new UnsupportedOperationException("part E");
	}

	public static void reportRoleDataEvent(String eventType, String roleID, String roleName, int roleLevel,
			String serverID, String serverName) {
		throw new UnsupportedOperationException("part E");
	}

	public static void reportChat(String content, String type, String accountId, String accountName, int level,
			String serverId, String serverName) {
		throw new UnsupportedOperationException("part E");
	}

	public static String getVersion() {
		throw new UnsupportedOperationException("part E");
	}

	public static String GetNetworkType() {
		throw new UnsupportedOperationException("part E");
	}

	public static String getBuildInfo() {
		throw new UnsupportedOperationException("part E");
	}

	public static String getBuildInfo2() {
		throw new UnsupportedOperationException("part E");
	}

	public static String getPhoneResolution() {
		throw new UnsupportedOperationException("part E");
	}
}
