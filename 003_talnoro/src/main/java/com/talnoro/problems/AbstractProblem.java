/*
 * Keeps the four values a problem is built with and returns them unchanged, so a subclass only has
 * to supply getTypeDescription. getType keeps the interface default of 0 unless a subclass
 * overrides it.
 */
package com.talnoro.problems;

/** A problem with a source, a report, a level and an optional cause; subclasses describe the type. */
public abstract class AbstractProblem implements Problem {

	private final ProblemSource m_source;
	private final String m_report;
	private final Throwable m_cause;
	private final int m_level;

	protected AbstractProblem(final ProblemSource source, final String report, final int level) {
		// Without a cause, getCause returns null.
		this(source, report, null, level);
	}

	protected AbstractProblem(final ProblemSource source, final String report, final Throwable cause, final int level) {
		m_source = source;
		m_report = report;
		m_cause = cause;
		m_level = level;
	}

	@Override
	public String getReport() {
		return m_report;
	}

	@Override
	public ProblemSource getSource() {
		return m_source;
	}

	@Override
	public int getLevel() {
		return m_level;
	}

	@Override
	public Throwable getCause() {
		return m_cause;
	}

	@Override
	public String toString() {
		return m_report;
	}
}
