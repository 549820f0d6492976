/*
 * Creates an order on the pool server. createOrder adds the app id, the user id and every field of
 * the PoolPayInfo to the given URL and sends the request. On success it reports a PoolPayOrderInfo
 * holding the returned queryId; a failure is logged and passed on as the error message.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 向池服务器创建订单：为角色、商品和池用户下单，服务器返回的订单号为 queryId。
 */
public class PoolPayCreateOrder {
	private final PoolPayInfo poolPayInfo;
	private final String userId;
	/**
	 * Passed in rather than built here; PoolProxy.createPayCreateOrderUrl gives the default
	 * /pool/order/create address.
	 */
	private final String createOrderUrl;

	public PoolPayCreateOrder(PoolPayInfo poolPayInfo, String userId, String createOrderUrl) {
		this.poolPayInfo = poolPayInfo;
		this.userId = userId;
		this.createOrderUrl = createOrderUrl;
	}

	public void createOrder(Activity activity, final PoolPayOrderListener poolPayOrderListener) {
		String url = PoolUtils.addParams(createOrderUrl,
				"appid", PoolSdkConfig.getConfigByKey("xd_appid"),
				"userId", userId,
				"serverId", poolPayInfo.getServerID(),
				"serverName", poolPayInfo.getServerName(),
				"roleId", poolPayInfo.getRoleID(),
				"roleName", poolPayInfo.getRoleName(),
				"roleLevel", poolPayInfo.getRoleLevel(),
				"productId", poolPayInfo.getProductID(),
				"productName", poolPayInfo.getProductName(),
				"amount", poolPayInfo.getAmount(),
				"custom", poolPayInfo.getCustom());
		PoolUtils.requestPoolServer(url, new PoolUtils.PoolServerCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				PoolPayOrderInfo orderInfo = new PoolPayOrderInfo();
				// optString gives "" when the reply has no queryId, so a success can carry an
				// empty order id.
				orderInfo.setQueryId(response.optString("queryId"));
				poolPayOrderListener.onCreateOrderSuccess(orderInfo);
			}

			@Override
			public void onFailed(String msg) {
				PoolSdkLog.logError("create order failed: " + msg);
				poolPayOrderListener.onCreateOrderFailed(msg);
			}
		});
	}
}
