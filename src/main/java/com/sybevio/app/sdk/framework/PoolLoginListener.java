package com.sybevio.app.sdk.framework;

/**
 * Gets the result of login, for example from PoolLoginChecker after the server check.
 */
public interface PoolLoginListener {
	void onLoginSuccess(PoolLoginInfo poolLoginInfo);

	void onLoginFailed(String errorMsg);
}
