package com.talnoro.passthrough;

/** What a stub does with a request it does not handle: drop it, pass it on to the live system (after a delay), or answer with an error. */
public enum PassThroughBehaviour {
	DISCARD("Discard"), //$NON-NLS-1$
	DELAY("Pass Through"), //$NON-NLS-1$
	SIMULATE_ERROR("Simulate Error"); //$NON-NLS-1$

	private final String m_displayName;

	PassThroughBehaviour(final String displayName) {
		m_displayName = displayName;
	}

	@Override
	public String toString() {
		return m_displayName;
	}
}
