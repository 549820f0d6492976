package com.raldeto.util;

public class HttpUtil {

    /**
     * data 为请求的应答内容，失败时为 null。
     */
    public interface HttpListener {
        void onListener(String data);
    }

    public static void reqHttp(String url, HttpListener listener) {
        throw new UnsupportedOperationException("part F");
    }
}
