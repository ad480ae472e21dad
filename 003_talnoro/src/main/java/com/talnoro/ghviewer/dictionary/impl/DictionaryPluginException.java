/*
 * Checked exception for plugin lookups and configuration panels, such as an unknown plugin name or
 * a probe without settings.
 */
package com.talnoro.ghviewer.dictionary.impl;

public class DictionaryPluginException extends Exception {

	private static final long serialVersionUID = 1L;

	public DictionaryPluginException(String message) {
		super(message);
	}

	public DictionaryPluginException(String message, Throwable cause) {
		super(message, cause);
	}
}
