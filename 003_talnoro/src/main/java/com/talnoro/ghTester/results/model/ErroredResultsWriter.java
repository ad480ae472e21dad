package com.talnoro.ghTester.results.model;

import com.talnoro.utils.throwable.GHException;

/**
 * The results writer a project gets when its results database writer could not be created: it
 * writes nothing, like {@link NullResultsWriter}, and keeps the reason so that runs that need the
 * database can report it.
 */
public class ErroredResultsWriter extends NullResultsWriter {

	private final GHException m_exception;

	public ErroredResultsWriter(GHException exception) {
		m_exception = exception;
	}

	/**
	 * @return why the results database writer could not be created
	 */
	public GHException getException() {
		return m_exception;
	}
}
