/*
 * Pairs a required results writer with a console level that decides whether it writes.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.runtime.ConsoleWriter;

/**
 * Holder for a results writer and its console level.
 */
public class ResultsWriterHolder {

	private final ResultsWriter m_writer;
	private final ConsoleWriter.Level m_level;
	
	public ResultsWriterHolder ( ResultsWriter writer, ConsoleWriter.Level level ) {
		if (writer ==null)
			throw new IllegalArgumentException ("ResultsWriter cannot be null");
		
		m_writer = writer;
		m_level = level;
	}

	/**
	 * True for any level other than NONE, including a null level, since that is never checked.
	 */
	public boolean isWriting() {
		return m_level != ConsoleWriter.Level.NONE;
	}

	public ResultsWriter getWriter() {
		return m_writer;
	}
	
}
