/*
 * Verifies a channel login with the pool server. startCheck sends the app id, open id, token,
 * timestamp and device id to /pool/login/check. On success it stores the returned userId on the
 * PoolProxyChannel singleton and on the PoolLoginInfo, then passes that object to the listener.
 * init must run first, since the device id is read through the static Context that init sets.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;

import com.sybevio.app.sdk.PoolProxyChannel;

import org.json.JSONObject;

/**
 * 向池服务器校验渠道登录：成功时得到池用户 id，记为代理的 sdkUserId 并放进登录信息。
 */
public class PoolLoginChecker {
	private static Context context;
	private final PoolLoginInfo poolLoginInfo;
	private final PoolLoginListener poolLoginListener;

	public static void init(Context context) {
		// Only the application Context is kept, so the static field does not hold an Activity.
		PoolLoginChecker.context = context.getApplicationContext();
	}

	public PoolLoginChecker(PoolLoginInfo poolLoginInfo, PoolLoginListener poolLoginListener) {
		this.poolLoginInfo = poolLoginInfo;
		this.poolLoginListener = poolLoginListener;
	}

	public void startCheck() {
		String url = PoolUtils.addParams(PoolSdkConfig.getPoolServerUrl("/pool/login/check"),
				"appid", PoolSdkConfig.getConfigByKey("xd_appid"),
				"openid", poolLoginInfo.getOpenId(),
				"sid", poolLoginInfo.getToken(),
				"timestamp", poolLoginInfo.getTimestamp(),
				"deviceId", Installation.reportDeviceId(context));
		PoolUtils.requestPoolServer(url, new PoolUtils.PoolServerCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				String userId = response.optString("userId");
				PoolProxyChannel.getInstance().sdkUserId = userId;
				poolLoginInfo.setSdkUserId(userId);
				poolLoginListener.onLoginSuccess(poolLoginInfo);
			}

			@Override
			public void onFailed(String msg) {
				PoolSdkLog.logError("login check failed: " + msg);
				poolLoginListener.onLoginFailed(msg);
			}
		});
	}
}
