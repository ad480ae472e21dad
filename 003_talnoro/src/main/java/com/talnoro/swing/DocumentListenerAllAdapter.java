package com.talnoro.swing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A document listener that sends every kind of change to one method. */
public abstract class DocumentListenerAllAdapter implements DocumentListener {

	public abstract void update(DocumentEvent e);

	@Override
	public void insertUpdate(final DocumentEvent e) {
		update(e);
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
		update(e);
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
		update(e);
	}
}
