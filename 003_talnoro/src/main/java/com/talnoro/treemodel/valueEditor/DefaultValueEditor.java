package com.talnoro.treemodel.valueEditor;

import com.talnoro.swing.ui.GHTextPane;

/** A plain text value editor: its sample value is the text as it stands. */
public class DefaultValueEditor extends AbstractValueEditor {

	private final GHTextPane textArea = new GHTextPane();

	@Override
	public GHTextPane getTextArea() {
		return textArea;
	}

	@Override
	public String getDisplayName() {
		return "";
	}

	@Override
	public String getSampleValue() {
		return getValue();
	}
}
