/*
 * Static get and put helpers over one private SharedPreferences file, looked up again from the
 * given Context on each call. Writes use commit(), which writes to disk synchronously and blocks
 * the calling thread until it finishes, so the value is stored by the time put returns.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的持久化状态，全部保存在同一个 SharedPreferences 文件里。
 */
public class SP {
    /**
     * Changing this name points every caller at a new, empty preferences file.
     */
    private static final String FILE_NAME = "txwy_passport";

    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context ctx, String key, int defValue) {
        return sp(ctx).getInt(key, defValue);
    }

    public static void putInt(Context ctx, String key, int value) {
        sp(ctx).edit().putInt(key, value).commit();
    }

    public static String getString(Context ctx, String key, String defValue) {
        return sp(ctx).getString(key, defValue);
    }

    public static void putString(Context ctx, String key, String value) {
        sp(ctx).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return sp(ctx).getBoolean(key, defValue);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        sp(ctx).edit().putBoolean(key, value).commit();
    }
}
