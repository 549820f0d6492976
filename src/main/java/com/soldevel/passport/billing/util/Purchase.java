/*
 * Parses the purchase JSON once in the constructor, which throws JSONException on malformed input.
 * The raw text and signature are kept exactly as given, so they can be checked later against what
 * the store sent.
 */
package com.soldevel.passport.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔 Google Play 购买：商店返回的 INAPP_PURCHASE_DATA 及其签名。
 */
public class Purchase {

	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mData;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mData = new JSONObject(jsonPurchaseInfo);
	}

	public String getOrderId() {
		// Every getter uses optString, so a missing field yields an empty string instead of an
		// exception.
		return mData.optString("orderId");
	}

	public String getSku() {
		return mData.optString("productId");
	}

	/** 没有 payload 时为空字符串 */
	public String getDeveloperPayload() {
		return mData.optString("developerPayload");
	}

	String getToken() {
		return mData.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
