package com.sybevio.app.sdk.framework;

import android.content.Context;

/**
 * 设备 id：生成一次并保存在文件中。
 */
public class Installation {

	public static String reportDeviceId(Context context) {
		throw new UnsupportedOperationException("part E");
	}
}
