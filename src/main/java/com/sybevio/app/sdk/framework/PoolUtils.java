/*
 * Helpers for the pool SDK: setting the app locale from configuration, reading manifest meta-data
 * and the device id, and talking to the pool server. A server call takes two steps. addParams
 * builds a GET address with URL-encoded query values. requestPoolServer then sends it and hands
 * the parsed answer back on the main thread, split into success or failure by its ret field.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;

import java.util.Locale;

import org.json.JSONObject;

public class PoolUtils {
	public static boolean isLandscape = false;

	/**
	 * 按配置的游戏语言（xd_language）设置应用的语言。在 PoolSdkConfig 读配置之前调用，所以自己先读一次配置。
	 */
	public static void AdaptMultipleLanguages(Context context) {
		PoolSdkConfig.readPoolSdkConfigData(context);
		String language = PoolSdkConfig.getConfigByKey("xd_language");
		// An empty or unset xd_language leaves the device locale as it is.
		if (language.length() == 0) {
			return;
		}
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(new Locale(language));
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/**
	 * AndroidManifest 中 meta-data 的值；数字值 aapt 存为 int，一律转成字符串。没有时返回 ""。
	 */
	public static String getManifestMeta(Context context, String name) {
		return XDHelper.getThirdParty(context, name);
	}

	/**
	 * 没有 READ_PHONE_STATE 权限（或 Android 10 起对普通应用）时系统拒绝提供，返回 ""。
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			// Thrown when the permission is missing; handled like an absent id.
			return "";
		}
	}

	/** 给地址加上参数：addParams(url, "k1", v1, "k2", v2 ...)，null 值作 "" */
	static String addParams(String url, String... keyValues) {
		StringBuilder sb = new StringBuilder(url);
		// Walks the arguments in key/value pairs; an odd last key has no value and is dropped,
		// because i + 1 must stay in range.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			sb.append(i == 0 && url.indexOf('?') < 0 ? '?' : '&');
			sb.append(keyValues[i]).append('=').append(CometUtility.urlencode(keyValues[i + 1]));
		}
		return sb.toString();
	}

	/** 池服务器的应答：ret 为 0 时 onSuccess(应答)，否则（请求失败也是）onFailed(msg)；都在主线程回调 */
	interface PoolServerCallback {
		void onSuccess(JSONObject response);

		void onFailed(String msg);
	}

	static void requestPoolServer(String url, final PoolServerCallback callback) {
		// Built on the main looper, so both callbacks reach the caller on the main thread whatever
		// thread the HTTP helper answers on.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		HttpUrlConnectioHelper.doGet(null, url, new HttpCallbackModelListener() {
			@Override
			public void onFinish(final Object response) {
				mainHandler.post(new Runnable() {
					public void run() {
						// The cast expects the helper to deliver the answer as a JSONObject.
						JSONObject json = (JSONObject) response;
						// A missing ret reads as -1, so an answer without it counts as a failure.
						if (json.optInt("ret", -1) == 0) {
							callback.onSuccess(json);
						} else {
							callback.onFailed(json.optString("msg"));
						}
					}
				});
			}

			@Override
			public void onError(final Exception e) {
				mainHandler.post(new Runnable() {
					public void run() {
						// A transport error reaches onFailed as the exception's toString text.
						callback.onFailed(String.valueOf(e));
					}
				});
			}
		});
	}
}
