package com.raldeto.king;

import android.support.v4.app.FragmentActivity;

/**
 * 游戏的启动 Activity。
 */
public class MainActivity extends FragmentActivity {

    public void startDownload(String url, String dir) {
        throw new UnsupportedOperationException("part F");
    }
}
