package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.wight.ToastCustom;

public class XDHelper {
    private static final String TAG = "SDK XDHelper";

    public static int getIdentifier(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /**
     * passport 配置（manifest 中的 meta-data），没有时返回 ""
     */
    public static String getThirdParty(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "getThirdParty: " + e.getMessage());
        }
        return "";
    }

    public static String getFacebookOrTwitter(Context ctx, String key) {
        return getThirdParty(ctx, key);
    }

    /**
     * 按 SDK 设置的语言取字符串资源
     */
    public static String getStringByLocale(Context ctx, String name) {
        int id = getIdentifier(ctx, name, "string");
        if (id == 0) {
            return "";
        }
        Configuration configuration = new Configuration(ctx.getResources().getConfiguration());
        configuration.setLocale(CometOptions.lang);
        return ctx.createConfigurationContext(configuration).getResources().getString(id);
    }

    public static void showToast(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastCustom.makeText(activity, msg, ToastCustom.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToastByLocale(Activity activity, String name) {
        showToast(activity, getStringByLocale(activity, name));
    }

    public static void setStoreReviewListener(SDKTxwyPassport.storeReviewListener listener) {
        throw new UnsupportedOperationException("part D");
    }

    public static void showReviewAlert(Context ctx, boolean fromGame) {
        throw new UnsupportedOperationException("part D");
    }

    public static void openReviewAlert(Activity activity) {
        throw new UnsupportedOperationException("part D");
    }
}
