package com.soldevel.passport.xdsdk.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.net.URL;

public class ShareHelper {

    public static Uri getImgUri(Activity activity, Bitmap bitmap) throws IOException {
        throw new UnsupportedOperationException("part D");
    }

    public static void shareToTwitter(Activity act, String content, URL url, Bitmap bmp) {
        throw new UnsupportedOperationException("part D");
    }
}
