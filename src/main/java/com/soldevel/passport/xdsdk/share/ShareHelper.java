package com.soldevel.passport.xdsdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * 分享给其它应用：图片写入应用自己的文件，由 ShareImageProvider 以 content:// 地址交给对方。
 */
public class ShareHelper {
    private static final String TAG = "SDK ShareHelper";
    private static final String IMAGE_NAME = "txwy_share.jpg";
    /** manifest 中 ShareImageProvider 的 authorities 为 包名 + 此后缀 */
    private static final String AUTHORITY_SUFFIX = ".txwy_share";

    static File imageFile(Context ctx) {
        return new File(ctx.getCacheDir(), IMAGE_NAME);
    }

    /**
     * 把图片以 JPEG 写入应用的文件，返回其它应用可读的 Uri
     */
    public static Uri getImgUri(Activity activity, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(imageFile(activity));
        try {
            // Quality 100 is the highest JPEG quality. A false return from compress becomes an
            // IOException, so the caller never gets a Uri for an unwritten file.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("bitmap not written");
            }
        } finally {
            // Closed in finally so the stream is released even when compress fails.
            out.close();
        }
        return Uri.parse("content://" + activity.getPackageName() + AUTHORITY_SUFFIX + "/" + IMAGE_NAME);
    }

    /**
     * 发给指定应用的分享 Intent：文字放在 EXTRA_TEXT，图片放在 EXTRA_STREAM（可为 null）
     */
    public static Intent shareIntent(String packageName, String text, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType(image == null ? "text/plain" : "image/jpeg");
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    public static void shareToTwitter(Activity act, String content, URL url, Bitmap bmp) {
        // For example, the content hello and a URL give hello, a space, then the URL.
        String text = url == null ? content : content + " " + url;
        Uri image = null;
        if (bmp != null) {
            try {
                image = getImgUri(act, bmp);
            } catch (IOException e) {
                LogUtil.e(TAG, "shareToTwitter, image not shared: " + e.getMessage());
            }
        }
        // If the image could not be written it is left out, and only the text is shared.
        act.startActivity(shareIntent("com.twitter.android", text, image));
    }
}
