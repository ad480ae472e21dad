package com.talnoro.problems;

/**
 * A problem that the workbench reports: its text, its source, its level ({@link #INFO}, {@link
 * #WARNING} or {@link #ERROR}) and a description of its type.
 */
public interface Problem {

	int INFO = 0;
	int WARNING = 1;
	int ERROR = 2;

	String getReport();

	ProblemSource getSource();

	int getLevel();

	/** @return the exception behind the problem, or null */
	Throwable getCause();

	/** @return a code for the kind of problem; 0 where the kind has none */
	default int getType() {
		return 0;
	}

	String getTypeDescription();
}
