package com.talnoro.wizard;

/**
 * A wizard page's processing failed; the wizard shows the message to the user. It is unchecked
 * so that a page may throw it from the processing methods that any page overrides.
 */
public class WizardProcessingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WizardProcessingException(final String message) {
		super(message);
	}

	public WizardProcessingException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
