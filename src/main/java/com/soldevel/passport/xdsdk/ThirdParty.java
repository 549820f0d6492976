package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;

/**
 * 统计事件：配置了 TapDB id 时交给 TapDB。
 */
public class ThirdParty {

	public static boolean hasTyrantdbID(Context ctx) {
		throw new UnsupportedOperationException("part D");
	}

	public static void trackAccount(Activity ctx, String svrId, Integer level) {
		throw new UnsupportedOperationException("part D");
	}

	public static void eventCompletedTutorial(Activity ctx) {
		throw new UnsupportedOperationException("part D");
	}

	public static void eventUnlockedAchievement(Activity ctx) {
		throw new UnsupportedOperationException("part D");
	}

	public static void evtTrack(Activity ctx, String evtName) {
		throw new UnsupportedOperationException("part D");
	}

	public static void paymentSuccess(Activity ctx, String productId, Integer amount, String orderId, String currency) {
		throw new UnsupportedOperationException("part D");
	}
}
