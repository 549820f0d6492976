package com.sybevio.app.sdk.framework;

/**
 * 在自己的线程上向池服务器确认已支付的订单。
 */
public class PoolPayOrderConfirmHandler {
	private static PoolPayOrderConfirmHandler instance;

	private PoolPayOrderConfirmHandler() {
	}

	public static synchronized PoolPayOrderConfirmHandler getInstance() {
		if (instance == null) {
			instance = new PoolPayOrderConfirmHandler();
		}
		return instance;
	}

	public void destrory() {
		throw new UnsupportedOperationException("part E");
	}
}
