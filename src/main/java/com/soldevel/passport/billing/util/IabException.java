/*
 * Carries the failure as an IabResult built from the response code and message, which async
 * callers read through getResult.
 */
package com.soldevel.passport.billing.util;

/**
 * Google Play 结算操作失败时抛出。
 */
public class IabException extends Exception {

	private final IabResult mResult;

	public IabException(int response, String message) {
		super(message);
		mResult = new IabResult(response, message);
	}

	public IabResult getResult() {
		return mResult;
	}
}
