/*
 * Sends analytics events to the pool server's /pool/report. Each public method builds an event
 * type and any extra key-value pairs and passes them to report. report adds the app id, channel
 * id, device id, app version, network type and local time, then hands the URL to
 * HttpUrlConnectioHelper.doGet and only logs the reply. init must be called first, because report
 * and the version, network and resolution helpers all read the static Context it stores.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackStringListener;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * 向池服务器上报事件（后台线程发送，不等结果）。
 */
public class PoolReport {
	public static final String ENTERGAME = "enterGame";
	public static final String ROLE_UPGRADE = "roleUpgrade";
	private static Context context;

	public static void init(Context context) {
		PoolReport.context = context.getApplicationContext();
	}

	/** 首次打开还没有上报过时为 true */
	public static boolean isFirstStart(Context context) {
		// Stays true until reportOpen has run once, since reportOpen is what sets the flag.
		return !SP.getBoolean(context, Constants.POOL_OPEN_REPORTED, false);
	}

	public static void reportOpen() {
		report("open");
		// The flag is stored as soon as the request is handed off, without waiting for the reply,
		// so later isFirstStart calls return false whatever the send's outcome.
		SP.putBoolean(context, Constants.POOL_OPEN_REPORTED, true);
	}

	public static void reportOpenSDK() {
		report("openSDK");
	}

	public static void reportEventWithEventType(String eventType) {
		report(eventType);
	}

	public static void reportRoleDataEvent(String eventType, String roleID, String roleName, int roleLevel,
			String serverID, String serverName) {
		// Arguments alternate key, then value; roleLevel is turned into text for the query.
		report(eventType, "roleId", roleID, "roleName", roleName, "roleLevel", String.valueOf(roleLevel),
				"serverId", serverID, "serverName", serverName);
	}

	public static void reportChat(String content, String type, String accountId, String accountName, int level,
			String serverId, String serverName) {
		report("chat", "content", content, "chatType", type, "accountId", accountId, "accountName", accountName,
				"roleLevel", String.valueOf(level), "serverId", serverId, "serverName", serverName);
	}

	/** 事件连同应用和设备的信息发到池服务器的 /pool/report */
	private static void report(String eventType, String... keyValues) {
		String url = PoolUtils.addParams(PoolSdkConfig.getPoolServerUrl("/pool/report"),
				"appid", PoolSdkConfig.getConfigByKey("xd_appid"),
				"gameChannelId", PoolSdkConfig.getConfigByKey("gamechannelid"),
				"deviceId", Installation.reportDeviceId(context),
				"gv", getVersion(),
				"nt", GetNetworkType(),
				"eventType", eventType,
				"eventTime", DeviceUtil.getNowDate());
		// The event's own pairs go after the common ones; for example "roleId", "42" adds a roleId
		// parameter with value 42.
		url = PoolUtils.addParams(url, keyValues);
		// The result arrives only in the callback and is only logged, so report returns without
		// waiting for the server.
		HttpUrlConnectioHelper.doGet(null, url, new HttpCallbackStringListener() {
			@Override
			public void onFinish(String response) {
				PoolSdkLog.logInfo("report " + eventType + ": " + response);
			}

			@Override
			public void onError(Exception e) {
				PoolSdkLog.logError("report " + eventType + " failed", e);
			}
		});
	}

	/** 应用的 versionName */
	public static String getVersion() {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName can be null when the manifest sets none, and "" is used then.
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 当前网络类型：WIFI 或 MOBILE，没有网络时为 "" */
	public static String GetNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Any connected network that is not Wi-Fi, such as Ethernet, is reported as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}

	public static String getBuildInfo() {
		return "Android " + DeviceUtil.getDeviceSystemVersion();
	}

	public static String getBuildInfo2() {
		return "API " + Build.VERSION.SDK_INT;
	}

	public static String getPhoneResolution() {
		return DeviceUtil.getScreenSize(context);
	}
}
