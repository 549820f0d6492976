/*
 * Shared helpers for the passport UI: resource lookup by name, manifest meta-data reads, strings
 * in the SDK language, toasts posted to the UI thread, and the store-review dialog. The dialog
 * records the player's choice in SP under STORE_REVIEW and reports it to the listener the game
 * last registered. Every dialog and toast text goes through getStringByLocale, so all of them
 * follow CometOptions.lang rather than the device locale.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.wight.ToastCustom;

public class XDHelper {
    private static final String TAG = "SDK XDHelper";

    public static int getIdentifier(Context ctx, String name, String type) {
        // Returns 0 when no resource of that name and type exists in the app package; callers such
        // as getStringByLocale check for that.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /**
     * passport 配置（manifest 中的 meta-data），没有时返回 ""
     */
    public static String getThirdParty(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all, so it is checked
            // before the key is read.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            if (value != null) {
                // String.valueOf turns non-string meta-data values, such as a boolean true, into
                // text, which is why callers compare against the string "true".
                return String.valueOf(value);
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
        // Copies the current configuration so that changing the locale does not touch the
        // activity's own resources; only the new configuration context uses CometOptions.lang.
        Configuration configuration = new Configuration(ctx.getResources().getConfiguration());
        configuration.setLocale(CometOptions.lang);
        return ctx.createConfigurationContext(configuration).getResources().getString(id);
    }

    public static void showToast(final Activity activity, final String msg) {
        // Posting to the UI thread lets background callbacks, such as HTTP results, show a toast.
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

    /** 评论弹框的回调：游戏最后一次设置的 */
    private static SDKTxwyPassport.storeReviewListener storeReviewListener;

    public static void setStoreReviewListener(SDKTxwyPassport.storeReviewListener listener) {
        storeReviewListener = listener;
    }

    /**
     * 商店评论弹框：评论（去商店，不再弹出，STORE_REVIEW=2）、稍后（STORE_REVIEW=3）、拒绝（不再弹出，STORE_REVIEW=2）。
     * SDK 自己弹出的（fromGame 为 false，如支付后、网页里）记下 STORE_REVIEW_SDK，
     * 之后游戏调用 storeReview 时只有选过"稍后"才再弹出。
     */
    public static void showReviewAlert(final Context ctx, boolean fromGame) {
        LogUtil.d(TAG, "showReviewAlert fromGame: " + fromGame);
        // Only dialogs the SDK opens on its own mark STORE_REVIEW_SDK; a call from the game leaves
        // that flag unchanged.
        if (!fromGame) {
            SP.putBoolean(ctx, Constants.STORE_REVIEW_SDK, true);
        }
        // AlertDialog needs an Activity-based context to show. The click handlers read the static
        // listener at click time, so a listener set after the dialog opens is still called.
        new AlertDialog.Builder(ctx)
                .setMessage(getStringByLocale(ctx, "STORE_REVIEW_MESSAGE"))
                .setPositiveButton(getStringByLocale(ctx, "STORE_REVIEW_GO"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SP.putInt(ctx, Constants.STORE_REVIEW, 2);
                        // Casts ctx to Activity, so this button needs the dialog to be built with
                        // an Activity context.
                        SDKTxwyPassport.goStoreReview((Activity) ctx);
                        if (storeReviewListener != null) {
                            storeReviewListener.onClickReview();
                        }
                    }
                })
                .setNeutralButton(getStringByLocale(ctx, "STORE_REVIEW_LATER"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SP.putInt(ctx, Constants.STORE_REVIEW, 3);
                        if (storeReviewListener != null) {
                            storeReviewListener.onClickWait();
                        }
                    }
                })
                .setNegativeButton(getStringByLocale(ctx, "STORE_REVIEW_REFUSE"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SP.putInt(ctx, Constants.STORE_REVIEW, 2);
                        if (storeReviewListener != null) {
                            storeReviewListener.onClickRefuse();
                        }
                    }
                })
                .show();
    }

    /**
     * 游戏手动打开评论弹框，不看已保存的状态
     */
    public static void openReviewAlert(Activity activity) {
        showReviewAlert(activity, true);
    }
}
