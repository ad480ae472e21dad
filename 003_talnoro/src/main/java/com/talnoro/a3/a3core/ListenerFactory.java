package com.talnoro.a3.a3core;

import java.awt.event.ActionListener;

import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

/**
 * Creates the listeners that a pane puts on its fields, so that each edit is reported.
 */
public interface ListenerFactory {

	ActionListener createActionListener();

	ChangeListener createChangeListener();

	DocumentListener createDocumentListener();
}
