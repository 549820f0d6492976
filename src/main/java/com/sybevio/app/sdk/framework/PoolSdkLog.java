/*
 * Thin wrappers over android.util.Log under the single tag PoolSdk; String.valueOf makes a null
 * message log as the text null.
 */
package com.sybevio.app.sdk.framework;

import android.util.Log;

/**
 * 池 SDK 日志。
 */
public class PoolSdkLog {
	private static final String TAG = "PoolSdk";

	public static void logInfo(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logError(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void logError(String msg, Throwable throwable) {
		Log.e(TAG, String.valueOf(msg), throwable);
	}
}
