/*
 * Wraps a problem and answers every Problem method, and toString, from it, except getSource, which
 * returns the source given here. The wrapped problem is not changed and keeps its own source.
 */
package com.talnoro.problems;

/** A problem reported again under another source (the test that ran the resource, say). */
public class OverriddenSourceProblem implements Problem {

	private final Problem m_problem;
	private final ProblemSource m_source;

	public OverriddenSourceProblem(final Problem problem, final ProblemSource source) {
		m_problem = problem;
		m_source = source;
	}

	@Override
	public ProblemSource getSource() {
		return m_source;
	}

	@Override
	public String getReport() {
		return m_problem.getReport();
	}

	@Override
	public int getLevel() {
		return m_problem.getLevel();
	}

	@Override
	public Throwable getCause() {
		return m_problem.getCause();
	}

	/**
	 * Delegated as well, so the wrapper keeps the type code rather than falling back to the
	 * interface default of 0.
	 */
	@Override
	public int getType() {
		return m_problem.getType();
	}

	@Override
	public String getTypeDescription() {
		return m_problem.getTypeDescription();
	}

	@Override
	public String toString() {
		return m_problem.toString();
	}
}
