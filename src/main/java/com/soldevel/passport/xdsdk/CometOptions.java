/*
 * Process-wide static settings: a mutable language, request version and web-payment listener. The
 * server host, pay host and API path are read by key through XDHelper.getThirdParty on every call.
 */
package com.soldevel.passport.xdsdk;

import android.content.Context;

import com.soldevel.passport.sdk.SDKTxwyPassport;

import java.util.Locale;

/**
 * 全局选项：语言、接口版本、网页支付的回调，以及配置中的服务器地址。
 */
public class CometOptions {
    public static Locale lang = Locale.ENGLISH;

    /** 请求中的 ver 参数 */
    public static int version = 4;

    public static SDKTxwyPassport.PaymentListener m_payment_delegete = null;

    public static String getHost(Context ctx) {
        return XDHelper.getThirdParty(ctx, "txwy_host");
    }

    public static String getPayHost(Context ctx) {
        return XDHelper.getThirdParty(ctx, "txwy_pay_host");
    }

    public static String getApi(Context ctx) {
        return XDHelper.getThirdParty(ctx, "txwy_api");
    }
}
