/*
 * Receives activity results for Kakao sharing and only logs the request code; nothing else is
 * handled.
 */
package com.soldevel.passport.xdsdk.share.kakao;

import android.app.Activity;
import android.content.Intent;

import com.soldevel.passport.xdsdk.utils.LogUtil;

/**
 * Kakao 分享的结果。kakaoFeed 不发起分享，所以没有要处理的结果。
 */
public class KakaoHelper {
    private static final String TAG = "SDK KakaoHelper";

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult: " + requestCode);
    }
}
