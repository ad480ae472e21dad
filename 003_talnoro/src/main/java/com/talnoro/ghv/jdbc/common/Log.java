package com.talnoro.ghv.jdbc.common;

/**
 * Where the database stub helpers report what they do.
 */
public interface Log {

	enum Type {
		INFO, WARNING, FAILED
	}

	/**
	 * @param data a MessageFormat pattern of the inserts
	 */
	void logMessage(Type type, String data, Object... inserts);
}
