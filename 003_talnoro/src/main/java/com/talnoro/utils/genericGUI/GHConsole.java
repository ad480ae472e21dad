/*
 * Shows a console document read-only in a scrolling monospaced pane and keeps the view at its end
 * as output arrives. A styled document is shown directly; any other is copied once, and the
 * listener then copies each insert and removal into that copy at the same offset. The constructor
 * attaches the listener and dispose detaches it.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

/**
 * A read-only view of a console document that follows the output as it is written.
 */
public class GHConsole extends JScrollPane {

	private static final long serialVersionUID = 1L;

	private final JTextPane m_text = new JTextPane();
	private final Document m_document;
	private final DocumentListener m_follower = new DocumentListener() {
		public void insertUpdate(DocumentEvent e) {
			// True only for a non-styled document, whose copy must be kept in step; a styled one
			// already shows the change.
			if (m_text.getDocument() != m_document) {
				try {
					m_text.getDocument().insertString(e.getOffset(), m_document.getText(e.getOffset(), e.getLength()), null);
				} catch (BadLocationException ex) {
				}
			}
			// Moving the caret to the end scrolls the view to the newest output.
			m_text.setCaretPosition(m_document.getLength());
		}

		public void removeUpdate(DocumentEvent e) {
			if (m_text.getDocument() != m_document) {
				try {
					m_text.getDocument().remove(e.getOffset(), e.getLength());
				} catch (BadLocationException ex) {
				}
			}
		}

		public void changedUpdate(DocumentEvent e) {
		}
	};

	public GHConsole(Document document) {
		m_document = document;
		if (document instanceof StyledDocument) {
			m_text.setStyledDocument((StyledDocument) document);
		} else {
			DefaultStyledDocument copy = new DefaultStyledDocument();
			try {
				copy.insertString(0, document.getText(0, document.getLength()), null);
			} catch (BadLocationException e) {
			}
			m_text.setStyledDocument(copy);
		}
		m_text.setEditable(false);
		m_text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, m_text.getFont().getSize()));
		setViewportView(m_text);
		document.addDocumentListener(m_follower);
		m_text.setCaretPosition(document.getLength());
	}

	/**
	 * Lets go of the console document, which lives on.
	 */
	public void dispose() {
		m_document.removeDocumentListener(m_follower);
		// Showing an empty document means the pane no longer refers to the console document.
		m_text.setStyledDocument(new DefaultStyledDocument());
	}
}
