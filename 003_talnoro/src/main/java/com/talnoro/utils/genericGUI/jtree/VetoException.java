package com.talnoro.utils.genericGUI.jtree;

/**
 * Thrown by a listener of {@link VetoTreeSelectionModel} to refuse a change of selection.
 */
public class VetoException extends Exception {

	private static final long serialVersionUID = 1L;

	public VetoException() {
	}

	public VetoException(String message) {
		super(message);
	}
}
