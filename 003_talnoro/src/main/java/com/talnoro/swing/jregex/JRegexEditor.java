package com.talnoro.swing.jregex;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import com.talnoro.lang.Provider;

import jregex.Matcher;
import jregex.Pattern;
import jregex.PatternSyntaxException;

/**
 * Edits a regular expression against a sample text: the sample comes from the provider when the
 * regex is set, and every match of the regex in it is highlighted as it is typed.
 */
public class JRegexEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Provider<String> sample;
	private final JTextField regex = new JTextField(40);
	private final JTextArea text = new JTextArea(12, 60);

	public JRegexEditor(final Provider<String> sample) {
		super(new BorderLayout(4, 4));
		this.sample = sample;
		text.setEditable(false);
		add(regex, BorderLayout.NORTH);
		add(new JScrollPane(text), BorderLayout.CENTER);
		regex.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(final DocumentEvent e) {
				highlight();
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				highlight();
			}

			@Override
			public void changedUpdate(final DocumentEvent e) {
				highlight();
			}
		});
	}

	/** Fetches the sample again and shows the regex's matches in it. */
	public void setRegex(final String value) {
		final String fetched = sample.get();
		text.setText(fetched == null ? "" : fetched); //$NON-NLS-1$
		regex.setText(value == null ? "" : value); //$NON-NLS-1$
		highlight();
	}

	public String getRegex() {
		return regex.getText();
	}

	/** @return the number of matches of the regex in the sample; the regex field turns red when it does not parse */
	int highlight() {
		final Highlighter highlighter = text.getHighlighter();
		highlighter.removeAllHighlights();
		regex.setForeground(Color.BLACK);
		if (regex.getText().isEmpty()) {
			return 0;
		}
		int count = 0;
		try {
			final Matcher matcher = new Pattern(regex.getText()).matcher(text.getText());
			while (matcher.find()) {
				if (matcher.end() > matcher.start()) {
					highlighter.addHighlight(matcher.start(), matcher.end(), DefaultHighlighter.DefaultPainter);
				}
				count++;
			}
		} catch (final PatternSyntaxException e) {
			regex.setForeground(Color.RED);
		} catch (final BadLocationException e) {
			throw new IllegalStateException(e);
		}
		return count;
	}
}
