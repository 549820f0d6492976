/*
 * Shows each image found in the assets folder poolsdk_splash as a full-screen overlay window on
 * the activity for 2 seconds, then removes the overlay and calls the listener. The field count
 * holds how many images remain. A main-looper Handler counts it down: each step shows the next
 * image and reposts itself until count reaches zero. With no images, or an unreadable folder, the
 * overlay is removed and the listener notified at once.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class PoolSplashView {

    /**
     *asset 下poolsdk_splash目录会挨个显示里面的图片，每隔2秒切换一个，最后一个图片显示2秒后结束
     *
     */
    private int count = 0;
    private String[] assetPaths = new String[0];

    public void showSplashView(final Activity activity, final PoolSplashListener poolSplashListener) {
        // Reset so that a second call on the same instance starts the countdown afresh.
        count = 0;
        final RelativeLayout splashLayout = new RelativeLayout(activity);
        splashLayout.setBackgroundColor(Color.TRANSPARENT);
        final ImageView splashView = new ImageView(activity);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        splashLayout.addView(splashView, imageViewParams);
        try {
            assetPaths = activity.getAssets().list("poolsdk_splash");
        } catch (IOException e) {
            PoolSdkLog.logError("load assets splash error", e);
        }
        PoolSdkLog.logInfo("assetsPaths size " + assetPaths.length);

        try {
            InputStream is = null;
            // The loop leaves count equal to the number of assets, e.g. 3 for three images.
            while (count<assetPaths.length){
                count ++;
            }
            if(assetPaths.length>0){
                is = activity.getAssets().open("poolsdk_splash/" + assetPaths[0]);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                splashView.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        final WindowManager windowManager = activity.getWindowManager();
        windowManager.addView(splashLayout, createWMParames());
        final Handler handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Shows assetPaths[length - count]. With 3 images: count 3 shows index 0 at start,
                // the first message drops count to 2 and shows index 1, the next drops it to 1 and
                // shows index 2, and the third drops it to 0 and finishes. The last image
                // therefore stays for 2 seconds.
                count--;
                if (count > 0) {
                    try {
                        InputStream is = null;
                        is = activity.getAssets().open("poolsdk_splash/" + assetPaths[assetPaths.length-count]);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        splashView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    sendEmptyMessageDelayed(count, 2000);
                } else {
                    windowManager.removeView(splashLayout);//移除引导图片
                    poolSplashListener.onFinish();
                }

            }

        };

        if (count > 0) {
            handler.sendEmptyMessageDelayed(count, 2000);
        } else {
            windowManager.removeView(splashLayout);//移除引导图片
            poolSplashListener.onFinish();
        }
    }


    /**
     * The overlay is translucent, fullscreen and not focusable, and fills the window from the
     * top-left corner.
     */
    private ViewGroup.LayoutParams createWMParames() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.x = 0;
        return wmParams;
    }
}
