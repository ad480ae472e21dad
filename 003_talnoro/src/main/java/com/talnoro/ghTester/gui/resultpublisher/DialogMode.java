package com.talnoro.ghTester.gui.resultpublisher;

/**
 * Whether a result publisher dialog adds a new entry or edits an existing one.
 */
public enum DialogMode {
	Add, Edit
}
