package com.sybevio.app.sdk.framework;

/**
 * Callback telling the game to exit; PoolProxy.exitGame calls it directly.
 */
public interface PoolExitListener {
	void onExitGame();
}
