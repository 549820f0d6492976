/*
 * Runs a GET through HttpUrlConnectioHelper and hands the body, or null after any exception, to
 * the listener on the same thread.
 */
package com.raldeto.util;

import android.util.Log;

import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;

public class HttpUtil {

    /**
     * data 为请求的应答内容，失败时为 null。
     */
    public interface HttpListener {
        void onListener(String data);
    }

    /** GET 请求，在调用者的线程上完成并回调 */
    public static void reqHttp(String url, HttpListener listener) {
        String data = null;
        try {
            data = HttpUrlConnectioHelper.execute(url, null);
        } catch (Exception e) {
            Log.i(CommonUtil.GAME_TAG, String.format("reqHttp %s: %s", url, e));
        }
        // Reached once per request whether or not the request succeeded.
        listener.onListener(data);
    }
}
