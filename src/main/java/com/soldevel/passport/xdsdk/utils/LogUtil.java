/*
 * Thin wrappers over android.util.Log that pass every message through String.valueOf, so a null
 * message is logged as the text "null". d_permission writes only when the build's DEBUG flag is
 * set.
 */
package com.soldevel.passport.xdsdk.utils;

import android.util.Log;

import txwy.xdsdk.BuildConfig;

/**
 * SDK 日志。d_permission 带有私密的值（验证码、令牌），只在 DEBUG 构建中输出。
 */
public class LogUtil {
    private static final String TAG = "SDK";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d_permission(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
