package com.sybevio.app.sdk.framework;

import android.content.Context;

/**
 * 向池服务器校验渠道登录。
 */
public class PoolLoginChecker {

	public static void init(Context context) {
		throw new UnsupportedOperationException("part E");
	}

	public PoolLoginChecker(PoolLoginInfo poolLoginInfo, PoolLoginListener poolLoginListener) {
		throw new UnsupportedOperationException("part E");
	}

	public void startCheck() {
		throw new UnsupportedOperationException("part E");
	}
}
