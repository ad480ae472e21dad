package com.ibm.greenhat.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Hands out one {@link Logger} per name; a class's logger is named after the class.
 */
public final class LoggerFactory {

	private static final ConcurrentMap<String, Logger> LOGGERS = new ConcurrentHashMap<>();

	private LoggerFactory() {
	}

	public static Logger getLogger(String name) {
		return LOGGERS.computeIfAbsent(name, Logger::new);
	}

	public static Logger getLogger(Class<?> type) {
		return getLogger(type.getName());
	}
}
