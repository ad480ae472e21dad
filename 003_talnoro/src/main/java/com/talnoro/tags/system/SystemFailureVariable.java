package com.talnoro.tags.system;

/**
 * SYSTEM/FAILURE: the text of the failure that the current step met, if any. A step that handles
 * the failure clears it.
 */
public class SystemFailureVariable extends SystemVariable {

	public static final String ID = "SYSTEM/FAILURE"; //$NON-NLS-1$

	private volatile String m_exception;

	public SystemFailureVariable() {
		super(ID, "The text of the latest failure"); //$NON-NLS-1$
	}

	public void setExceptionString(final String exception) {
		m_exception = exception;
	}

	public boolean hasFailureOccured() {
		return m_exception != null;
	}

	/** Clears the failure. */
	public void failureHandled() {
		m_exception = null;
	}

	@Override
	public String getValue() {
		return m_exception == null ? "" : m_exception; //$NON-NLS-1$
	}
}
