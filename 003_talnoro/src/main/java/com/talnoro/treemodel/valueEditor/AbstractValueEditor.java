package com.talnoro.treemodel.valueEditor;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import com.talnoro.swing.ui.GHTextPane;

/**
 * Edits the text value of a field in a text area; subclasses supply the area, the name shown for
 * the value and a sample of what it evaluates to.
 */
public abstract class AbstractValueEditor {

	private JComponent component;
	private boolean checkBoxValue;
	private boolean binary;

	public abstract GHTextPane getTextArea();

	public abstract String getDisplayName();

	public abstract String getSampleValue();

	public void setValue(String value) {
		getTextArea().setText(value);
	}

	public String getValue() {
		return getTextArea().getText();
	}

	public void setCheckBoxValue(boolean checkBoxValue) {
		this.checkBoxValue = checkBoxValue;
	}

	public void setBinary(boolean binary) {
		this.binary = binary;
	}

	public void setWordWrapEnabled(boolean enabled) {
		getTextArea().setWordWrap(enabled);
	}

	/** A position past the end of the text puts the caret at the end. */
	public void setCaretPosition(short position) {
		getTextArea().setCaretPosition(Math.min(Math.max(position, 0), getTextArea().getDocument().getLength()));
	}

	/** The text area in a scroll pane, built once. */
	public JComponent getComponent() {
		if (component == null) {
			component = new JScrollPane(getTextArea());
		}
		return component;
	}
}
