package com.talnoro.passthrough;

/** What a stub does with a request it does not handle: drop it, pass it on to the live system (after a delay), or answer with an error. */
public enum PassThroughBehaviour {
	DISCARD("Discard", "discard"), //$NON-NLS-1$ //$NON-NLS-2$
	DELAY("Pass Through", "passthrough"), //$NON-NLS-1$ //$NON-NLS-2$
	SIMULATE_ERROR("Simulate Error", "error"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String m_displayName;
	private final String m_icon;

	PassThroughBehaviour(final String displayName, final String icon) {
		m_displayName = displayName;
		m_icon = icon;
	}

	/** The class-path location of the behaviour's icon. */
	public String iconPath() {
		return "com/talnoro/ghTester/images/passthrough_" + m_icon + ".gif"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toString() {
		return m_displayName;
	}
}
