/*
 * Scales sizes from a 1920x1080 landscape design to the current screen. Widths use the longer
 * screen side and heights the shorter one, whatever the current orientation.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 把 1920x1080 横屏设计稿的尺寸换算到当前屏幕。
 */
public enum TxwyLayout {
    L1080P(1920, 1080);

    private final int designWidth;
    private final int designHeight;

    TxwyLayout(int designWidth, int designHeight) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** 横屏下的宽：取屏幕较长的一边 */
    public int w(int x) {
        DisplayMetrics dm = metrics();
        // Example: on a 2400x1080 screen, w(40) = round(40 * 2400 / 1920) = 50.
        return Math.round(x * (float) Math.max(dm.widthPixels, dm.heightPixels) / designWidth);
    }

    public int h(int y) {
        DisplayMetrics dm = metrics();
        return Math.round(y * (float) Math.min(dm.widthPixels, dm.heightPixels) / designHeight);
    }

    /** 字号随较小的缩放比例，保证文字放得下 */
    public float getFontSize(int px) {
        // On 2400x1080, getFontSize(35) = min(round(43.75), 35) = min(44, 35) = 35.
        return Math.min(w(px), h(px));
    }
}
