package com.sybevio.app.sdk.framework;

/**
 * Callback that gets the game's custom string back from PoolProxy.expansionInterface.
 */
public interface PoolExpansionListener {
	void onSuccess(String msg);
}
