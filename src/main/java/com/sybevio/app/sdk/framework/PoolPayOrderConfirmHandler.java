/*
 * Confirms paid orders with the pool server away from the caller's thread. The singleton starts
 * one HandlerThread when first needed, and each confirm posts a task that parses the JSON array of
 * queryIds and sends one confirm request per id, logging each response. One looper runs the tasks,
 * so confirmations run one at a time in posting order. destrory stops the thread, and the next
 * confirm starts a new one.
 */
package com.sybevio.app.sdk.framework;

import android.os.Handler;
import android.os.HandlerThread;

import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;

import org.json.JSONArray;

/**
 * 在自己的线程上向池服务器确认已支付的订单。
 */
public class PoolPayOrderConfirmHandler {
	private static PoolPayOrderConfirmHandler instance;
	private HandlerThread thread;
	private Handler handler;

	private PoolPayOrderConfirmHandler() {
	}

	public static synchronized PoolPayOrderConfirmHandler getInstance() {
		if (instance == null) {
			instance = new PoolPayOrderConfirmHandler();
		}
		return instance;
	}

	/**
	 * 确认订单；jsonQueryIdStr 是订单号（queryId）的 JSON 数组，如 ["q1","q2"]。
	 */
	public synchronized void confirm(final String jsonQueryIdStr) {
		if (thread == null) {
			thread = new HandlerThread("PoolPayOrderConfirm");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		handler.post(new Runnable() {
			public void run() {
				try {
					JSONArray queryIds = new JSONArray(jsonQueryIdStr);
					for (int i = 0; i < queryIds.length(); i++) {
						String url = PoolUtils.addParams(PoolSdkConfig.getPoolServerUrl("/pool/order/confirm"),
								"appid", PoolSdkConfig.getConfigByKey("xd_appid"), "queryId", queryIds.getString(i));
						PoolSdkLog.logInfo("confirm " + queryIds.getString(i) + ": " + HttpUrlConnectioHelper.execute(url, null));
					}
				} catch (Exception e) {
					PoolSdkLog.logError("confirm " + jsonQueryIdStr + " failed", e);
				}
			}
		});
	}

	public synchronized void destrory() {
		if (thread != null) {
			thread.quit();
			thread = null;
			handler = null;
		}
	}
}
