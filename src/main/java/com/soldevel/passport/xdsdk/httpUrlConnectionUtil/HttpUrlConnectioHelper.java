/*
 * Runs each HTTP request on a new thread through execute and reports back on that same thread.
 * doGet and doPost take one of two listener kinds: a string listener gets the raw body, and a
 * model listener gets it parsed as a JSONObject. None of these methods uses the Activity argument.
 */
package com.soldevel.passport.xdsdk.httpUrlConnectionUtil;

import android.app.Activity;

import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackStringListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 在后台线程用 HttpURLConnection 发请求，结果回调在该线程上。
 */
public class HttpUrlConnectioHelper {
    private static final String TAG = "SDK HttpUrlConnectioHelper";

    public static void doGet(Activity activity, String url, HttpCallbackModelListener listener) {
        request(url, null, null, listener);
    }

    public static void doGet(Activity activity, String url, HttpCallbackStringListener listener) {
        request(url, null, listener, null);
    }

    public static void doPost(Activity activity, String url, String body, HttpCallbackModelListener listener) {
        request(url, body, null, listener);
    }

    /**
     * The public callers each pass exactly one listener. The string listener is checked first, so
     * it would win if both were given.
     */
    private static void request(final String url, final String body, final HttpCallbackStringListener stringListener,
                                final HttpCallbackModelListener modelListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = execute(url, body);
                } catch (Exception e) {
                    LogUtil.e(TAG, "request failed: " + e);
                    if (stringListener != null) {
                        stringListener.onError(e);
                    } else {
                        // Reached only when no string listener was passed, so modelListener must
                        // not be null here.
                        modelListener.onError(e);
                    }
                    return;
                }
                if (stringListener != null) {
                    stringListener.onFinish(response);
                    return;
                }
                JSONObject json;
                try {
                    // A body that is not a JSON object, such as an empty string or an array, goes
                    // to onError instead of onFinish.
                    json = new JSONObject(response);
                } catch (Exception e) {
                    modelListener.onError(e);
                    return;
                }
                modelListener.onFinish(json);
            }
        }).start();
    }

    /** 在调用者的线程上同步请求，返回应答体；body 不为 null 时 POST */
    public static String execute(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 15 * 1000 gives 15 seconds each for connecting and for reading.
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        if (body != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The body is sent as given, so the caller must already form-encode it, for example
            // a=1&b=2.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
        }
        int code = conn.getResponseCode();
        // Any status other than 200, even another 2xx such as 201, becomes an exception carrying
        // the code and the URL.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + code + " " + url);
        }
        InputStream is = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        is.close();
        conn.disconnect();
        // The body is decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
