package com.soldevel.passport.billing.util;

/**
 * 一笔 Google Play 购买。
 */
public class Purchase {

	public String getOrderId() {
		throw new UnsupportedOperationException("part C");
	}

	public String getSku() {
		throw new UnsupportedOperationException("part C");
	}

	public String getDeveloperPayload() {
		throw new UnsupportedOperationException("part C");
	}

	public String getOriginalJson() {
		throw new UnsupportedOperationException("part C");
	}

	public String getSignature() {
		throw new UnsupportedOperationException("part C");
	}
}
