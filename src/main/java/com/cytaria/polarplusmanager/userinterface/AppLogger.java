package com.cytaria.polarplusmanager.userinterface;

import com.cytaria.polarplusmanager.log.TraceLog;

/**
 * Static access to the program's trace logger for the window code.
 */
public final class AppLogger implements TraceLog {

	private AppLogger() {
	}

	public static void debug(String message) {
		LOGGER.debug(message);
	}

	public static void debug(String message, Throwable t) {
		LOGGER.debug(message, t);
	}

	public static void error(String message) {
		LOGGER.error(message);
	}
}
