/*
 * Small Android helpers: a check that a package is installed, the app label via CometUtility, SKU
 * suffix parsing, an orientation test and a navigation bar height lookup.
 */
package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.soldevel.passport.xdsdk.CometUtility;

public class Utils {

    public static boolean isInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppName(Activity activity) {
        return CometUtility.getApplicationLabel(activity);
    }

    /**
     * 商品的事件名：sku 最后一个 '.' 之后的部分
     */
    public static String parsePoint(String sku) {
        // With no '.' in the SKU, lastIndexOf returns -1 and the whole SKU is returned;
        // "com.x.gold100" gives "gold100".
        return sku.substring(sku.lastIndexOf('.') + 1);
    }

    public static boolean isHorizontal(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getNavigationBarHeight(Context ctx) {
        int resourceId = ctx.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension is not defined, and the height is then
        // 0.
        return resourceId > 0 ? ctx.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
