/*
 * Forwards analytics events to TapDB only when the manifest meta-data holds a non-empty
 * txwy_tapdb_id. Otherwise each call logs the skipped event name and returns. Every public tracker
 * goes through tapDBOff first, so no TapDB call is made without that id.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.tapdb.sdk.TapDB;

/**
 * 统计事件：配置了 TapDB id 时交给 TapDB。
 */
public class ThirdParty {
	private static final String TAG = "SDK ThirdParty";

	public static boolean hasTyrantdbID(Context ctx) {
		// getThirdParty returns an empty string when the key or the meta-data is absent, so a
		// missing key and an empty value both count as unset.
		return !TextUtils.isEmpty(XDHelper.getThirdParty(ctx, "txwy_tapdb_id"));
	}

	/**
	 * 没有配置 TapDB id 时不发送事件
	 */
	private static boolean tapDBOff(Context ctx, String event) {
		if (hasTyrantdbID(ctx)) {
			return false;
		}
		LogUtil.d(TAG, "no txwy_tapdb_id, skip " + event);
		return true;
	}

	public static void trackAccount(Activity ctx, String svrId, Integer level) {
		if (tapDBOff(ctx, "trackAccount")) {
			return;
		}
		TapDB.setServer(svrId);
		TapDB.setLevel(level);
	}

	public static void eventCompletedTutorial(Activity ctx) {
		evtTrack(ctx, "completed_tutorial");
	}

	public static void eventUnlockedAchievement(Activity ctx) {
		evtTrack(ctx, "unlocked_achievement");
	}

	public static void evtTrack(Activity ctx, String evtName) {
		if (tapDBOff(ctx, evtName)) {
			return;
		}
		TapDB.onEvent(evtName);
	}

	public static void paymentSuccess(Activity ctx, String productId, Integer amount, String orderId, String currency) {
		if (tapDBOff(ctx, "paymentSuccess")) {
			return;
		}
		TapDB.onChargeSuccess(orderId, productId, amount, currency);
	}
}
