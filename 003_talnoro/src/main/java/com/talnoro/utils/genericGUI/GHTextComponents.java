package com.talnoro.utils.genericGUI;

import javax.swing.JComponent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Makes {@link GHTextComponent}s of Swing text components.
 */
public final class GHTextComponents {

	private GHTextComponents() {
	}

	public static GHTextComponent create(JTextComponent text) {
		return create(text, text);
	}

	/**
	 * @param component what is shown, such as the text inside a scroll pane.
	 * @param text the text component that holds the text.
	 */
	public static GHTextComponent create(final JComponent component, final JTextComponent text) {
		return new GHTextComponent() {
			public JComponent asComponent() {
				return component;
			}

			public String getText() {
				return text.getText();
			}

			public void setText(String value) {
				text.setText(value);
			}

			public Document getDocument() {
				return text.getDocument();
			}

			public JTextComponent getTextComponent() {
				return text;
			}
		};
	}
}
