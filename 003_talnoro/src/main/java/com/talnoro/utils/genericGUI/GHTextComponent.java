package com.talnoro.utils.genericGUI;

import javax.swing.JComponent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A text field as screens see it, whatever component shows it (a plain field, one inside a
 * scroll pane or a tag-aware editor).
 */
public interface GHTextComponent {

	/**
	 * @return the component to add to a panel.
	 */
	JComponent asComponent();

	String getText();

	void setText(String text);

	Document getDocument();

	/**
	 * @return the Swing component that holds the text.
	 */
	JTextComponent getTextComponent();
}
