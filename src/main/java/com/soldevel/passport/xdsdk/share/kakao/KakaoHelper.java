package com.soldevel.passport.xdsdk.share.kakao;

import android.app.Activity;
import android.content.Intent;

public class KakaoHelper {

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        throw new UnsupportedOperationException("part D");
    }
}
