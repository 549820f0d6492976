package com.soldevel.passport.xdsdk;

import android.content.Context;

/**
 * 保存唯一的 CUSTOM_DEVICE_ID。
 */
public class CustomDeviceIdHelper {

	public static void saveCustomDeviceId(Context ctx) {
		throw new UnsupportedOperationException("part D");
	}
}
