/*
 * Builds a problem from plain strings. The source name is wrapped in a private ProblemSource whose
 * toString, and so its default getDescription, returns that name. The type description is kept for
 * getTypeDescription.
 */
package com.talnoro.problems;

/** A problem whose source is known only by a name and a type description. */
public class SimpleProblem extends AbstractProblem {

	private final String m_typeDescription;

	public SimpleProblem(final String report, final int level, final String sourceName, final String typeDescription) {
		// Without a cause, getCause returns null.
		this(report, level, sourceName, typeDescription, null);
	}

	public SimpleProblem(final String report, final int level, final String sourceName, final String typeDescription, final Throwable cause) {
		super(new NamedSource(sourceName), report, cause, level);
		m_typeDescription = typeDescription;
	}

	@Override
	public String getTypeDescription() {
		return m_typeDescription;
	}

	/**
	 * A null name gives a source whose toString returns null.
	 */
	private static final class NamedSource implements ProblemSource {
		private final String m_name;

		NamedSource(final String name) {
			m_name = name;
		}

		@Override
		public String toString() {
			return m_name;
		}
	}
}
