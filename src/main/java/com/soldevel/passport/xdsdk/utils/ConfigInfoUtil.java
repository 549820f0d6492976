/*
 * Reads passport switches from manifest meta-data through XDHelper.getThirdParty.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.XDHelper;

/**
 * 从 passport 配置（manifest meta-data）读取的开关。
 */
public class ConfigInfoUtil {

    public static String getConfigDefaultLanguage(Context ctx) {
        return XDHelper.getThirdParty(ctx, "txwy_default_language");
    }

    /**
     * 账号按钮是否打开手机号登录网页
     */
    public static boolean isOpenLoginHtml(Context ctx) {
        // Only the exact text true turns it on; a missing key or false reads as off.
        return TextUtils.equals("true", XDHelper.getThirdParty(ctx, "txwy_open_login_html"));
    }
}
