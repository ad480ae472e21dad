package com.talnoro.utils.gui;

import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * What a console held in a text document offers: capturing the output written from a point on.
 */
public class DocumentConsoleServices {

	private final Document m_document;

	public DocumentConsoleServices(Document document) {
		m_document = document;
	}

	/**
	 * Marks the end of the console now.
	 * @return a supplier of the text written after the mark, without surrounding blank lines;
	 *         empty when nothing was written.
	 */
	public Supplier<Optional<String>> createMarkedContentSupplier() {
		final int mark = m_document.getLength();
		return new Supplier<Optional<String>>() {
			public Optional<String> get() {
				int length = m_document.getLength();
				// a console that was cleared since the mark is read from its start
				int from = length < mark ? 0 : mark;
				try {
					String text = m_document.getText(from, length - from).trim();
					return text.isEmpty() ? Optional.<String>empty() : Optional.of(text);
				} catch (BadLocationException e) {
					return Optional.empty();
				}
			}
		};
	}
}
