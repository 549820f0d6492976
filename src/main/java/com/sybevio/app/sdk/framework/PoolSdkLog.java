package com.sybevio.app.sdk.framework;

public class PoolSdkLog {

	public static void logInfo(String msg) {
		throw new UnsupportedOperationException("part E");
	}

	public static void logError(String msg) {
		throw new UnsupportedOperationException("part E");
	}

	public static void logError(String msg, Throwable throwable) {
		throw new UnsupportedOperationException("part E");
	}
}
