package com.talnoro.wizard;

import java.awt.Window;
import java.util.function.Consumer;

/**
 * A wizard page's processing failed; the wizard shows the message to the user. It is unchecked
 * so that a page may throw it from the processing methods that any page overrides.
 */
public class WizardProcessingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private transient Consumer<Window> m_reporter;

	public WizardProcessingException(final String message) {
		super(message);
	}

	public WizardProcessingException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/** A failure that shows itself to the user (in a problems dialog, say) over the wizard's window. */
	public WizardProcessingException(final Consumer<Window> reporter) {
		super((String) null);
		m_reporter = reporter;
	}

	/** @return what shows the failure, or null for the message */
	public Consumer<Window> getReporter() {
		return m_reporter;
	}
}
