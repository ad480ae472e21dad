package com.ibm.rational.rit.spi.common.util;

/** Messages a plug-in gives the user about its work (the schema it builds). */
public interface UserFeedback {

	enum Level {
		INFO, WARNING, ERROR
	}

	void addInfo(String message);

	void addWarning(String message);

	void addError(String message, Throwable th);

	void addFeedback(Level level, String message, Throwable th);
}
