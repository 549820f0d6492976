/*
 * Holds the outcome of one billing operation; the constructor appends the code to the message, so
 * code 3 with "Unavailable" gives "Unavailable (response: 3)". Success means the code equals
 * IabHelper's OK constant.
 */
package com.soldevel.passport.billing.util;

/**
 * 一次结算操作的结果：响应码和说明。
 * 0 为成功；正数是商店的响应码，负数是 IabHelper 自己的错误（见 IabHelper 的常量）。
 */
public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
