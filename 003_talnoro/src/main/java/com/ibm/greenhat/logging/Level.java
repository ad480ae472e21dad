package com.ibm.greenhat.logging;

/**
 * The levels of the program's diagnostic log, from the most detailed to the most severe. Each
 * level writes through java.util.logging at the matching JUL level, so the JUL configuration
 * (see {@link com.ibm.greenhat.logging.jul.LoggingConfig}) decides what is kept.
 */
public enum Level {
	TRACE(java.util.logging.Level.FINEST),
	DEBUG(java.util.logging.Level.FINE),
	INFO(java.util.logging.Level.INFO),
	WARNING(java.util.logging.Level.WARNING),
	ERROR(java.util.logging.Level.SEVERE);

	private final java.util.logging.Level julLevel;

	private Level(java.util.logging.Level julLevel) {
		this.julLevel = julLevel;
	}

	public java.util.logging.Level toJulLevel() {
		return julLevel;
	}
}
