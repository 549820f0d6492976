package com.raldeto.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setReadTimeout(30 * 1000);
            con.setConnectTimeout(30 * 1000);
            con.setRequestMethod("GET");
            if (con.getResponseCode() == 200) {
                InputStream is = con.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int ch;
                while ((ch = is.read(buf)) != -1) {
                    out.write(buf, 0, ch);
                }
                is.close();
                data = out.toString("UTF-8");
            } else {
                Log.i(CommonUtil.GAME_TAG, String.format("reqHttp %s: %d", url, con.getResponseCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onListener(data);
    }
}
