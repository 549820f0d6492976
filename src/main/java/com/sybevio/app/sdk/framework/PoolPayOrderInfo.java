/*
 * Holder for the order id the pool server returns when it creates an order.
 */
package com.sybevio.app.sdk.framework;

/**
 * 池服务器创建的订单，queryId 为订单号。
 */
public class PoolPayOrderInfo {
	private String queryId;

	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
}
