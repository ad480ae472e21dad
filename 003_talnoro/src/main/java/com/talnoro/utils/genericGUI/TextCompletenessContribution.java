package com.talnoro.utils.genericGUI;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that is complete while its helper accepts the text.
 */
public class TextCompletenessContribution extends AbstractCompletenessContribution {

	/** What the field shows and accepts. */
	public interface TextUIHelper {
		String getLabelText();

		/** @return the text the field starts with; null for none. */
		String getInitialText();

		boolean validInput(String text);

		/** @return a reason to refuse completion, or null. */
		String vetoComplete(String text);
	}

	private final TextUIHelper m_helper;
	private final GHTextComponent m_text;

	public TextCompletenessContribution(TextUIHelper helper, GHTextComponent text) {
		m_helper = helper;
		m_text = text;
		if (helper.getInitialText() != null) {
			text.setText(helper.getInitialText());
		}
		text.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { fireValueChanged(); }
			public void removeUpdate(DocumentEvent e) { fireValueChanged(); }
			public void changedUpdate(DocumentEvent e) { fireValueChanged(); }
		});
	}

	public boolean canComplete() {
		return m_helper.validInput(m_text.getText());
	}

	@Override
	public String vetoComplete() {
		return m_helper.vetoComplete(m_text.getText());
	}

	@Override
	public void focusContribution() {
		m_text.asComponent().requestFocusInWindow();
	}
}
