/*
 * Stores a random UUID under CUSTOM_DEVICE_ID only when the stored value is missing or empty, so
 * calling it on every launch keeps the first value.
 */
package com.soldevel.passport.xdsdk;

import android.content.Context;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.SP;

import java.util.UUID;

/**
 * 保存唯一的 CUSTOM_DEVICE_ID：第一次生成，以后不再改变。
 */
public class CustomDeviceIdHelper {

	public static void saveCustomDeviceId(Context ctx) {
		if (TextUtils.isEmpty(SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, ""))) {
			SP.putString(ctx, Constants.CUSTOM_DEVICE_ID, UUID.randomUUID().toString());
		}
	}
}
