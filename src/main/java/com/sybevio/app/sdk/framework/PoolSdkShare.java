package com.sybevio.app.sdk.framework;

import android.app.Activity;

public class PoolSdkShare {

	public static void openShareSDK(Activity activity, String jsonString, int callbackFunction) {
		throw new UnsupportedOperationException("part E");
	}
}
