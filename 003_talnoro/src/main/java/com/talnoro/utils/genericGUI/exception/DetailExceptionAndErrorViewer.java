package com.talnoro.utils.genericGUI.exception;

/**
 * The earlier name of {@link GHExceptionDialog}; its {@code Builder} and {@code showDialog} are
 * that class's.
 */
public class DetailExceptionAndErrorViewer extends GHExceptionDialog {

	private static final long serialVersionUID = 1L;

	private DetailExceptionAndErrorViewer(Builder b) {
		super(b);
	}
}
