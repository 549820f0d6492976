package com.sybevio.app.sdk.framework;

/**
 * Game-side callback for payment results; a failure carries a custom string along with the error
 * message.
 */
public interface PoolPayListener {
	void onPaySuccess(String paySuccessMsg);

	void onPayFailed(String custom, String errorMsg);
}
