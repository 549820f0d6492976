package com.sybevio.app.sdk.framework;

import android.content.Context;

/**
 * 池 SDK 配置：读取 assets 中的配置文件。
 */
public class PoolSdkConfig {

	public static void readPoolSdkConfigData(Context context) {
		throw new UnsupportedOperationException("part E");
	}

	public static String getConfigByKey(String key) {
		throw new UnsupportedOperationException("part E");
	}
}
