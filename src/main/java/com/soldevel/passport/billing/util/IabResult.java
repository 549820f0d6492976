package com.soldevel.passport.billing.util;

/**
 * 一次结算操作的结果：响应码和说明。
 */
public class IabResult {

	public int getResponse() {
		throw new UnsupportedOperationException("part C");
	}

	public String getMessage() {
		throw new UnsupportedOperationException("part C");
	}

	public boolean isSuccess() {
		throw new UnsupportedOperationException("part C");
	}

	public boolean isFailure() {
		throw new UnsupportedOperationException("part C");
	}
}
