package com.talnoro.fieldactions.masking;

/** What a substitution from a data source does when the data runs out. */
public enum EndOfData {
	/** Starts again from the first row. */
	RETURN_TO_START("Return to start"), //$NON-NLS-1$
	/** Gives the fixed value. */
	USE_FIXED_VALUE("Use fixed value"); //$NON-NLS-1$

	private final String m_renderName;

	EndOfData(final String renderName) {
		m_renderName = renderName;
	}

	/** @return the name shown for the choice */
	public String getRenderName() {
		return m_renderName;
	}
}
