package com.sybevio.app.sdk.framework;

import android.app.Activity;

/**
 * 向池服务器创建订单。
 */
public class PoolPayCreateOrder {

	public PoolPayCreateOrder(PoolPayInfo poolPayInfo, String userId, String createOrderUrl) {
		throw new UnsupportedOperationException("part E");
	}

	public void createOrder(Activity activity, PoolPayOrderListener poolPayOrderListener) {
		throw new UnsupportedOperationException("part E");
	}
}
